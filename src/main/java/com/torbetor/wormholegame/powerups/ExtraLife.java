/*
 * Extra-life pickup that draws a small copy of the player's ship over the shared icon and arrow.
 * The ship's texture id is given at construction and written to the parcel after PowerUp's own
 * fields. It is applied to the ship mesh again whenever the GL surface is created.
 */
package com.torbetor.wormholegame.powerups;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.ui.Text;

public class ExtraLife extends PowerUp
{
	private Mesh mShip;
	private float mShipMatrix[];
	/**
	 * Kept so the texture can be bound again after a restore or a new surface.
	 */
	private int mShipTexture;
	
	public static final Parcelable.Creator<ExtraLife> CREATOR = new Parcelable.Creator<ExtraLife>()
	{
		public ExtraLife createFromParcel(Parcel in)
		{
			return new ExtraLife(in);
		}
		
		public ExtraLife[] newArray(int size)
		{
			return new ExtraLife[size];
		}
	};
	
	public ExtraLife(float x, float y, int shipTexture)
	{
		super(x, y);
		mShip = new Mesh();
		mShipMatrix = new float[16];
		mShipTexture = shipTexture;
		mShip.setTexture(shipTexture);
	}

	/**
	 * The ship texture is read after PowerUp's fields and set again in onSurfaceCreated.
	 */
	public ExtraLife(Parcel in)
	{
		super(in);
		mShip = new Mesh();
		mShipMatrix = new float[16];
		mShipTexture = in.readInt();
	}

	public void onSurfaceCreated()
	{
		super.onSurfaceCreated();
		mShip.setTexture(mShipTexture);
	}

	public void writeToParcel(Parcel out, int flags)
	{
		super.writeToParcel(out, flags);
		// Must come after the superclass's fields, to match the read order in the Parcel
		// constructor.
		out.writeInt(mShipTexture);
	}

	protected int getTexture()
	{
		return Sheet.EXTRALIFE_ID;
	}

	public PowerUpType getType()
	{
		return PowerUpType.EXTRA_LIFE;
	}

	public float[] getColor()
	{
		return Colors.WHITE;
	}

	protected String getMessage()
	{
		return "Extra Life";
	}
	
	public void draw()
	{
		if(mActive)
		{
			if(!mTaken)
			{
				mMesh.draw(mMMatrix);
				// The ship reuses the icon's translation and rotation, shrunk to 0.11 of its size.
				// It copies the icon's current alpha so that it fades in and out with the icon.
				System.arraycopy(mMMatrix, 0, mShipMatrix, 0, 16);
				Matrix.scaleM(mShipMatrix, 0, 0.11f, 0.11f, 1.0f);
				mShip.setAlpha(mMesh.getAlpha());
				mShip.draw(mShipMatrix);
				
				mArrow.draw(mArrowMatrix);
			}
			else
			{
				Text.draw(mText);
			}
		}
	}
}
