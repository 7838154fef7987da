package com.torbetor.wormholegame.enemies;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;

/**
 * Small enemy released by a FilledEnemy. Flies outward at first, then after half a second
 * accelerates toward its target.
 */
public class InnerEnemy extends BasicEnemy {
	public static final float[] INNER_COLOR = new float[]
			{0.0F, 0.804F, 0.494F, 1.0F};
	private Circle mTarget;
	private boolean mTracking = false;

	public static final Parcelable.Creator<InnerEnemy> CREATOR = new Parcelable.Creator<InnerEnemy>() {

		@Override
		public InnerEnemy createFromParcel(Parcel in) {
			return new InnerEnemy(in);
		}

		@Override
		public InnerEnemy[] newArray(int size) {
			return new InnerEnemy[size];
		}

	};

	private InnerEnemy(Parcel in) {
		super(in);
	}

	/**
	 * Constructs an InnerEnemy.
	 * @param pos The position where the enemy should be located.
	 * @param enemies The Enemies object that will contain the enemy.
	 * @param fromWormhole If this enemy is appearing with the Wormhole effect.
	 * @param vortex Reference to the Vortex object.
	 * @param bounds The bounds of the field, passed into superclass constructor.
	 * @param target The Circle object representing where to move toward.
	 * @param angle The direction of the initial velocity, in degrees.
	 * @param explosion Reference to the Explosion effect.
	 */
	public InnerEnemy(Vec2f pos, Enemies enemies, boolean fromWormhole, Vortex vortex,
			Rectangle bounds, Circle target, float angle, Explosion explosion,
			boolean fromOpponent) {
		super(pos, enemies, fromWormhole, vortex, bounds, explosion, fromOpponent);
		// The initial outward burst speed is 3. Acceleration is zeroed so nothing steers the enemy
		// during the first 500 ms.
		mVelocity.setAngMag(angle, 3.0F);
		mAcceleration.set(0.0F, 0.0F);
		mTarget = target;
		mLife = 1;
		mSize = 0.04F;
	}

	@Override
	protected void initalize() {
		TYPE = Enemies.EnemyType.INNER;
		POINT_VALUE = 25;
		mRGBA = InnerEnemy.INNER_COLOR;
	}

	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.INNER_ENEMY_ID);
	}

	protected void motiveForce(long elapsedTime) {
		float sec = (float)elapsedTime / 1000.0F;
		// The heading toward the target is taken once, after 500 ms, and is then kept. The enemy
		// does not track later movement of the target. mTracking is not parceled, so a restored
		// InnerEnemy re-aims once.
		if ((mTotalTime > 500) && !mTracking) {
			Vec2f pt = mTarget.getCenter();
			mAcceleration.set(pt.x - mPosition.x, pt.y - mPosition.y);
			// A constant acceleration of 6 toward where the target was.
			mAcceleration.setLength(6.0F);
			mTracking = true;
		}
		mVelocity.addScaled(mAcceleration, sec);
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}

	public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Circle target,
			Explosion explosion) {
		super.restore(enemies, vortex, bounds, explosion);
		mTarget = target;
	}
}
