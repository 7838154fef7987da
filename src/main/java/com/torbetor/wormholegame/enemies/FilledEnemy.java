package com.torbetor.wormholegame.enemies;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.FastMath;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;

/**
 * Enemy that drifts along a wobbling path and picks a new random direction every few seconds.
 * When shot, it bursts into seven InnerEnemy objects that head for the target.
 */
public class FilledEnemy extends BasicEnemy {
	public static final float[] FILLED_COLOR = new float[]
			{0.396F, 0.22F, 1.0F, 1.0F};
	private Vec2f mDirection = new Vec2f();
	private long mTime;
	private Circle mTarget;

	public static final Parcelable.Creator<FilledEnemy> CREATOR = new Parcelable.Creator<FilledEnemy>() {

		@Override
		public FilledEnemy createFromParcel(Parcel in) {
			return new FilledEnemy(in);
		}

		@Override
		public FilledEnemy[] newArray(int size) {
			return new FilledEnemy[size];
		}

	};

	/**
	 * Only mDirection is read back here. mTime and mTarget are not in the parcel, and mTarget must
	 * be supplied through restore before the enemy dies.
	 */
	private FilledEnemy(Parcel in) {
		super(in);
		mDirection = in.readParcelable(Vec2f.class.getClassLoader());
	}

	/**
	 * Constructs a FilledEnemy.
	 * @param pos The position where the enemy should be located.
	 * @param enemies The Enemies object that will contain the enemy.
	 * @param fromWormhole If this enemy is appearing with the Wormhole effect.
	 * @param vortex Reference to the Vortex object.
	 * @param bounds The bounds of the field, passed into superclass constructor.
	 * @param target The Circle object the released InnerEnemy objects move toward.
	 * @param explosion Reference to the Explosion effect.
	 */
	public FilledEnemy(Vec2f pos, Enemies enemies, boolean fromWormhole, Vortex vortex,
			Rectangle bounds, Circle target, Explosion explosion, boolean fromOpponent) {
		super(pos, enemies, fromWormhole, vortex, bounds, explosion, fromOpponent);
		// The starting drift follows the initial velocity, rescaled to 1.5 so it matches the speed
		// used for later random directions.
		mDirection.set(mVelocity);
		mDirection.setLength(1.5F);
		mTarget = target;
		mLife = 5;
		mSize = 0.06F;
	}

	@Override
	protected void initalize() {
		TYPE = Enemies.EnemyType.FILLED;
		POINT_VALUE = 125;
		mRGBA = FilledEnemy.FILLED_COLOR;
		// A random phase from 0 to 6000 ms, so FilledEnemies created together don't change
		// direction in step.
		mTime = (long)(Math.random() * 6000);
	}

	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.FILLED_ENEMY_ID);
	}

	protected void die(boolean shotDown) {
		super.die(shotDown);
		if (shotDown) {
			// The random starting angle falls in one 360/7 sector. Each child is then 51.42857
			// degrees (360/7) apart, so the seven children cover a full circle evenly.
			float angle = (float)Math.random() * 360.0F / 7.0F;
			for (int i = 0; i < 7; i++) {
				BasicEnemy e = new InnerEnemy(mPosition, mEnemies, false, mVortex, mBounds, mTarget,
						angle, mExplosion, mFromOpponent);
				angle += 51.42857F;
				mEnemies.add(e);
			}
		}
	}

	protected void motiveForce(long elapsedTime) {
		mTime += elapsedTime;
		float sec = (float)elapsedTime / 1000.0F;
		// The wobble force turns through a full circle every 2000 ms. For example, mTime of 500
		// gives 90 degrees.
		float angle = mTime / 2000.0F * 360.0F;
		mAcceleration.setAngMag(angle, 2.0F);
		mVelocity.addScaled(mAcceleration, sec);
		mVelocity.addScaled(mDirection, sec);
		// Squash and stretch with a 1 s period: x and y scales move oppositely between 0.875 and
		// 1.125.
		float scale = (float)FastMath.dcos(mTime / 1000.0F * 360.0F);
		mScale.x = 1.0F + scale / 8.0F;
		mScale.y = 1.0F - scale / 8.0F;
		// Every 6 s the phase wraps and a new random 1.5-length heading is chosen. The remainder
		// keeps the overshoot, so the cycle does not drift.
		if (mTime > 6000) {
			mTime %= 6000;
			mDirection.setAngMag((float)(Math.random() * 360.0), 1.5F);
		}
	}

	protected void bounceX() {
		// Mirrors the drift along with the bounce; otherwise the drift would push the enemy back
		// into the wall.
		mDirection.x *= -1.0F;
	}

	protected void bounceY() {
		mDirection.y *= -1.0F;
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Must stay in the same position as the read in the Parcel constructor.
		out.writeParcelable(mDirection, 0);
	}

	/**
	 * Required after unparceling because mTarget is not parceled.
	 */
	public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Circle target,
			Explosion explosion) {
		super.restore(enemies, vortex, bounds, explosion);
		mTarget = target;
	}

}
