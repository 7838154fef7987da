/*
 * Builds an enemy from a core carrying three ShotEnemy corners, which ride with it until each is
 * fired at a target circle. Every 750 ms the core accelerates toward one of its three corner
 * directions, and it spins once per 2000 ms. Move places each attached corner through a matrix.
 * After 3000 ms without a shot, it fires any attached corner aimed within 5 degrees of the target,
 * provided the target is between 0.25 and 2 units away. Other lifecycle calls go to the core and
 * then to the corners, and hit tests check the corners first. The parcel holds the corners and
 * then both timers.
 */
package com.torbetor.wormholegame.enemies;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.player.Shot;

public class ShooterEnemy extends BasicEnemy {
	public static final float[] SHOOTER_COLOR = {1.0f, 0.70588f, 0.0f, 1.0f};
	public static final Parcelable.Creator<ShooterEnemy> CREATOR = new Parcelable.Creator<ShooterEnemy>() {
		@Override
		public ShooterEnemy createFromParcel(Parcel in) {
			return new ShooterEnemy(in);
		}
		@Override
		public ShooterEnemy[] newArray(int size) {
			return new ShooterEnemy[size];
		}
	};
	
	/**
	 * Unrotated, unscaled offsets of the corners from the core: lower right, lower left and top.
	 */
	private static final float[][] CORNER_POS = 
		{{0.11f, -0.06f, 0.0f, 1.0f},
		{-0.11f, -0.06f, 0.0f, 1.0f},
		{0.0f, 0.125f, 0.0f, 1.0f}};
	/**
	 * Direction each corner points, matching CORNER_POS by index. These values serve both as the
	 * random acceleration directions and as the aim reference when firing.
	 */
	private static final float[] ANGLE_OFFSET = 
		{-30.0f, -150.0f, 90.0f};
	private static final float[] ZERO_VECTOR = {0.0f, 0.0f, 0.0f, 1.0f};
	
	/**
	 * Only its centre is used, as both distance check and aim point.
	 */
	private Circle mTarget;
	private ShotEnemy[] mCorners = new ShotEnemy[3];
	private Vec2f mTemp = new Vec2f();
	private float[] mMatrix = new float[16];
	private float[] mPoint = new float[4];
	private long mTime = 0;
	/**
	 * Milliseconds since a corner last fired; it resets only when one fires.
	 */
	private long mShotTime = 0;
	
	public ShooterEnemy(Vec2f pos, Enemies enemies, boolean fromWormhole, 
						Vortex vortex, Rectangle bounds, Circle target, Explosion explosion, 
						boolean fromOpponent) {
		super(pos, enemies, fromWormhole, vortex, bounds, explosion, fromOpponent);
		mTarget = target;
		for (int i = 0; i < 3; ++i) {
			mCorners[i] = new ShotEnemy(pos, enemies, fromWormhole, vortex, bounds, 
										explosion, fromOpponent);
		}
		// Only corner 0 gets this starting offset; moveCorners later overwrites the position of
		// every attached corner.
		mTemp.set(mPosition);
		mTemp.x += 0.1f;
		mTemp.y -= 0.1f;
		mCorners[0].setPosition(mTemp);
		mLife = 8;
		mSize = 0.07f;
	}
	
	@Override
	protected void initalize() {
		TYPE = Enemies.EnemyType.SHOOTER;
		POINT_VALUE = 150;
		mRGBA = SHOOTER_COLOR;
	}
	
	@Override
	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.SHOOTER_ENEMY_ID);
		for (ShotEnemy e : mCorners)
			e.onSurfaceCreated();
	}

	@Override
	public void explode() {
		super.explode();
		for (ShotEnemy e : mCorners)
			e.explode();
	}

	@Override
	public boolean checkHit(Shot shot) {
		for (ShotEnemy e : mCorners)
			if (e.checkHit(shot)) return true;
		return super.checkHit(shot);
	}
	
	@Override
	public boolean checkHit(PlayerShip ship) {
		for (ShotEnemy e : mCorners)
			if (e.checkHit(ship)) return true;
		return super.checkHit(ship);
	}

	@Override
	protected void motiveForce(long eTime) {
		float ratio = eTime / 1000.0f;
		mTime += eTime;
		
		// Same timer scheme as the core's own steering: after 750 ms it pushes at magnitude 3
		// along a random corner direction and keeps the overshoot.
		if (mTime > 750L) {
			int dir = (int)(Math.random() * 3);
			mAcceleration.setAngMag(ANGLE_OFFSET[dir], 
					3.0f);
			mTime %= 750L;
		}
		mAngle = mTotalTime / 2000.0f * 360.0f;
		mVelocity.addScaled(mAcceleration, ratio);
	}
	
	/**
	 * For each attached corner, the matrix moves to the core, rotates by mAngle and offsets by the
	 * scaled CORNER_POS. With mAngle 90, the top corner (0, 0.125) lands at the core plus (-0.125,
	 * 0)*scale. The corner sprite turns at -2*mAngle, the opposite way and twice as fast. Detached
	 * corners are skipped and follow their own motion.
	 */
	private void moveCorners(long eTime) {
		mShotTime += eTime;
		for (int i = 0; i < 3; ++i) {
			if (mCorners[i].isAttached()) {
				Matrix.setIdentityM(mMatrix, 0);
				Matrix.translateM(mMatrix, 0, mPosition.x, mPosition.y, 0.0f);
				Matrix.rotateM(mMatrix, 0, mAngle, 0.0f, 0.0f, 1.0f);
				Matrix.translateM(mMatrix, 0, CORNER_POS[i][0] * mFixedScale.x, CORNER_POS[i][1] * mFixedScale.y, 0.0f);
				Matrix.multiplyMV(mPoint, 0, mMatrix, 0, ZERO_VECTOR, 0);
				mCorners[i].setPosition(mPoint[0], mPoint[1]);
				mCorners[i].setAngle(-mAngle * 2.0f);
			}
		}
		
		// mShotTime keeps growing past 3000 while no corner lines up, so a shot fires on the first
		// frame one does.
		if (mShotTime > 3000L && !mStopped) {
			Vec2f target = mTarget.getCenter();
			float dis = target.distance(mPosition);
			// Outside the 0.25–2 distance band, firing is skipped this frame.
			if (dis >= 2.0f || dis <= 0.25f) return;
			
			// fire any attached corner that is pointing at the target
			float targetAngle = target.angleBetween(mPosition) + 180.0f;
			for (int i = 0; i < 3; ++i)
				if (mCorners[i].isAttached()) {
					// Java's % keeps the sign, so with mAngle 0 corner 0 reads -30. Example: with
					// mAngle 120, corner 0 faces 90 and fires when targetAngle is between 85 and
					// 95. Several corners aligned in the same frame all fire.
					float angle = (mAngle + ANGLE_OFFSET[i]) % 360.0f;
					if (targetAngle > angle - 5.0f && 
						targetAngle < angle + 5.0f) {
						// shoot clears the corner's attached flag, so from then on the loop above
						// no longer positions it.
						mCorners[i].shoot(mTarget.getCenter());
						mShotTime = 0;
					}
				}
		}
	}
	
	@Override
	protected void move(long eTime) {
		// The core moves first so corners follow its updated position.
		super.move(eTime);
		moveCorners(eTime);
	}
	
	@Override
	public void update(long eTime) {
		super.update(eTime);
		for (ShotEnemy e : mCorners)
			e.update(eTime);
	}
	
	@Override
	public void setFixedScale(float size) {
		super.setFixedScale(size);
		for (ShotEnemy e : mCorners)
			e.setFixedScale(size);
	}
	
	@Override
	public void setFixedAlpha(float alpha) {
		super.setFixedAlpha(alpha);
		for (ShotEnemy e : mCorners)
			e.setFixedAlpha(alpha);
	}
	
	@Override
	public void animate(long eTime) {
		super.animate(eTime);
		for (ShotEnemy e : mCorners)
			e.animate(eTime);
	}
	
	@Override
	public void draw() {
		super.draw();
		for (ShotEnemy e : mCorners)
			e.draw();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// The order must match the Parcel constructor: corners, then mTime, then mShotTime.
		out.writeParcelableArray(mCorners, 0);
		out.writeLong(mTime);
		out.writeLong(mShotTime);
	}

	private ShooterEnemy(Parcel in) {
		super(in);
		Parcelable[] array = in.readParcelableArray(ShotEnemy.class.getClassLoader());
		for (int i = 0; i < array.length; ++i)
			mCorners[i] = (ShotEnemy)array[i];
		mTime = in.readLong();
		mShotTime = in.readLong();
	}
	
	/**
	 * Not an override: it also takes the target circle, since mTarget is private here and never
	 * written to the parcel.
	 */
	public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Circle target, Explosion explosion) {
		super.restore(enemies, vortex, bounds, explosion);
		mTarget = target;
		for (ShotEnemy e : mCorners)
			e.restore(enemies, vortex, bounds, explosion);
	}
}
