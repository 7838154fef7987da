/*
 * Models a small projectile enemy that begins attached: while mAttached is true, move and
 * keepInside do nothing, so a carrier sets its position and angle directly. shoot detaches it and
 * launches it toward a point. From then on motiveForce integrates velocity and turns the sprite
 * toward its direction of travel. Touching a horizontal or vertical edge explodes it instead of
 * bouncing. The attached flag is the only parcel state it adds.
 */
package com.torbetor.wormholegame.enemies;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;

public class ShotEnemy extends BasicEnemy {
	public static final float[] SHOT_COLOR = {1.0f, 0.235f, 0.0f, 1.0f};
	public static final Parcelable.Creator<ShotEnemy> CREATOR = new Parcelable.Creator<ShotEnemy>() {
		@Override
		public ShotEnemy createFromParcel(Parcel in) {
			return new ShotEnemy(in);
		}
		@Override
		public ShotEnemy[] newArray(int size) {
			return new ShotEnemy[size];
		}
	};
	
	/**
	 * Cleared only by shoot.
	 */
	private boolean mAttached = true;
	
	public ShotEnemy(Vec2f pos, Enemies enemies, boolean fromWormhole, 
							Vortex vortex, Rectangle bounds, Explosion explosion, 
							boolean fromOpponent) {
		super(pos, enemies, fromWormhole, vortex, bounds, explosion, fromOpponent);
		mLife = 3;
		mSize = 0.04f;
	}
	
	@Override
	protected void initalize() {
		TYPE = Enemies.EnemyType.SHOT;
		POINT_VALUE = 50;
		mRGBA = SHOT_COLOR;
	}
	
	@Override
	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.SHOT_ENEMY_ID);
	}

	/**
	 * Launches with speed 3 and acceleration 8 along the same heading, so the shot speeds up in a
	 * straight line. mLife drops to 1 once detached.
	 */
	public void shoot(Vec2f target) {
		float angle = mPosition.angleBetween(target);
		mAttached = false;
		mVelocity.setAngMag(angle, 3.0f);
		mAcceleration.setAngMag(angle, 8.0f);
		// mAngle is kept at the heading minus 90, the same relation motiveForce maintains.
		mAngle = angle - 90.0f;
		mLife = 1;
	}
	
	public boolean isAttached() {
		return mAttached;
	}
	
	public void setPosition(Vec2f pos) {
		mPosition.set(pos);
	}

	public void setPosition(float x, float y) {
		mPosition.set(x, y);
	}
	
	public void setAngle(float angle) {
		mAngle = angle;
	}

	@Override
	public void stop() {
		mVelocity.set(0.0f, 0.0f);
		mAcceleration.set(0.0f, 0.0f);
	}

	@Override
	protected void motiveForce(long eTime) {
		float ratio = eTime / 1000.0f;
		mVelocity.addScaled(mAcceleration, ratio);
		// Example: a velocity heading of 30 degrees gives mAngle -60.
		mAngle = mVelocity.angle() - 90.0f;
	}
	
	@Override
	public void animate(long eTime) {
		if (mActive) {
			mMesh.setAlpha(1.0f);
			updateMatrix();
			Matrix.scaleM(mMMatrix, 0, mFixedScale.x, mFixedScale.y, 1.0f);
			mMesh.multiplyAlpha(mFixedAlpha);
		}
	}

	@Override
	protected void move(long eTime) {
		if (!mAttached)
			super.move(eTime);
	}

	@Override
	protected void bounceX() {
		explode();
	}

	@Override
	protected void bounceY() {
		explode();
	}

	@Override
	protected void keepInside() {
		if (!mAttached)
			super.keepInside();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Stored as 1 or 0; the constructor treats only 1 as attached.
		out.writeInt(mAttached ? 1 : 0);
	}
	
	private ShotEnemy(Parcel in) {
		super(in);
		mAttached = (in.readInt() == 1);
	}
}
