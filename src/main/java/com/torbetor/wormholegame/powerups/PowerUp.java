/*
 * Base for a collectible pickup at a fixed position that spins and fades over its lifetime, with
 * an arrow drawn at the player. Each frame the owner calls checkCollision, update and updateArrow.
 * A hit marks the pickup taken and restarts its clock, so update then plays a growing, fading
 * label instead. After the pickup times out or the label finishes, isActive returns false.
 * Subclasses supply the texture, colour, type and label, and onSurfaceCreated binds the textures.
 */
package com.torbetor.wormholegame.powerups;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public abstract class PowerUp implements Drawable, Parcelable, Circle
{
	protected float mMMatrix[];
	protected float mArrowMatrix[];
	protected Vec2f mPosition;
	protected float mAngle;
	protected PreparedText mText;
	protected Mesh mMesh;
	public Mesh mArrow;
	/**
	 * Milliseconds since spawn, or since the pickup was taken once mTaken is set.
	 */
	protected long mTime;
	protected boolean mActive;
	protected boolean mTaken;
	
	public static final int NUMBER_POWERUPS = 5;
	
	public static enum PowerUpType
	{
		EXTRA_LIFE, DOUBLE_SHOT, SPREAD_SHOT, NUKE, SHIELD, SLOW_MO
	}
	
	public PowerUp(float x, float y)
	{
		mMMatrix = new float[16];
		mArrowMatrix = new float[16];
		mPosition = new Vec2f();
		mText = new PreparedText(1, 20);
		mMesh = new Mesh();
		mArrow = new Mesh();
		mArrow.setColor(getColor());
		mPosition.set(x, y);
		mTime = 0;
		mActive = true;
		mTaken = false;
	}
	
	/**
	 * Reads in the same order as writeToParcel writes. A restored pickup is active, and keeps
	 * whether it was taken.
	 */
	protected PowerUp(Parcel in)
	{
		mMMatrix = new float[16];
		mArrowMatrix = new float[16];
		mText = new PreparedText(1, 20);
		mPosition = in.readParcelable(Vec2f.class.getClassLoader());
		in.readFloatArray(mMMatrix);
		mAngle = in.readFloat();
		mTime = in.readLong();
		mTaken = in.readInt() == 1;
		mMesh = new Mesh();
		mArrow = new Mesh();
		mArrow.setColor(getColor());
		mActive = true;
	}
	
	protected abstract int getTexture();
	public abstract PowerUpType getType();
	protected abstract float[] getColor();
	protected abstract String getMessage();
	
	public void updateArrow(Circle player)
	{
		Vec2f pPos = player.getCenter();
		// The arrow is centred on the player, turned by the angleBetween result plus 90 degrees,
		// moved 0.2 units along its rotated y axis, and scaled to 0.32.
		float angle = mPosition.angleBetween(pPos) + 90.0f;
		Matrix.setIdentityM(mArrowMatrix, 0);
		Matrix.translateM(mArrowMatrix, 0, pPos.x, pPos.y, 0.0f);
		Matrix.rotateM(mArrowMatrix, 0, angle, 0.0f, 0.0f, 1.0f);
		Matrix.translateM(mArrowMatrix, 0, 0.0f, 0.2f, 0.0f);
		Matrix.scaleM(mArrowMatrix, 0, 0.32f, 0.32f, 1.0f);
	}
	
	public boolean checkCollision(Circle player)
	{
		boolean collision = false;
		if(!mTaken)
		{
			// Circle overlap test using the fixed 0.075 radius. A taken pickup is never tested
			// again, so its effect fires only once.
			if(Vec2f.distance(player.getCenter(), mPosition) < player.getRadius() + getRadius())
			{
				collision = true;
				mTaken = true;
				// Restarting the clock lets update run the taken-label animation from zero.
				mTime = 0;
				Text.prepare(mText, getMessage(), 0.5f, mPosition.x, mPosition.y, Text.Alignment.CENTER, false);
			}
		}
		return collision;
	}
	
	public boolean isActive()
	{
		return mActive;
	}
	
	public void update(long eTime)
	{
		if(mActive)
		{
			mTime += eTime;
			
			if(!mTaken)
			{
				// One full turn every 3000 ms.
				mAngle += (eTime / 3000.0f) * 360.0f;
				Matrix.setIdentityM(mMMatrix, 0);
				Matrix.translateM(mMMatrix, 0, mPosition.x, mPosition.y, 0.0f);
				Matrix.rotateM(mMMatrix, 0, mAngle, 0.0f, 0.0f, 1.0f);
				
				float alpha;
				// Alpha rises over the first second, holds at 1 until 10 s, then falls to 0 by 15
				// s, when the pickup deactivates. For example, at 12500 ms alpha is 1 - 2500/5000
				// = 0.5.
				if(mTime > 10000)
				{
					alpha = 1.0f - ((float)mTime - 10000.0f) / 5000.0f; 
					if(mTime > 15000)
					{
						mActive = false;
					}
				}
				else if(mTime < 1000)
				{
					alpha = (float)mTime / 1000.0f;
				}
				else
				{
					alpha = 1.0f;
				}
				
				mMesh.setAlpha(alpha);
				mArrow.setAlpha(alpha);
			}
			else
			{
				// The label grows from scale 0.5 to 1.0 and fades out over one second, after which
				// the pickup deactivates. At 500 ms the scale is 0.75 and the alpha is 0.5.
				Text.prepare(mText, getMessage(), 0.5f + ((float)mTime / 1000.0f) * 0.5f, mPosition.x, mPosition.y, Text.Alignment.CENTER, false);
				mText.RGBA[3] = 1.0f - ((float)mTime / 1000.0f);
				if(mTime > 1000)
				{
					mActive = false;
				}
			}
		}
	}
	
	public void draw()
	{
		if(mActive)
		{
			if(!mTaken)
			{
				mMesh.draw(mMMatrix);
				mArrow.draw(mArrowMatrix);
			}
			else
			{
				Text.draw(mText);
			}
		}
	}
	
	public void setScreenSize(int height, float aspectRatio)
	{
		
	}
	
	public void onSurfaceCreated()
	{
		mMesh.setTexture(getTexture());
		mArrow.setTexture(Sheet.ARROW_ID);
	}
	
	public Vec2f getCenter()
	{
		return mPosition;
	}
	
	public float getRadius()
	{
		return 0.075f;
	}
	
	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		// The Parcel constructor reads these fields in exactly this order.
		out.writeParcelable(mPosition, 0);
		out.writeFloatArray(mMMatrix);
		out.writeFloat(mAngle);
		out.writeLong(mTime);
		out.writeInt(mTaken ? 1 : 0);
	}
}
