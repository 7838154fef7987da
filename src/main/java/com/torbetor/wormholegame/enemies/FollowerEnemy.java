package com.torbetor.wormholegame.enemies;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;

import java.util.ArrayList;

/**
 * An enemy object that chases the followed Circle and has repulsion force against its fellow
 * FollowerEnemy objects, to avoid bunching them together.
 */
public class FollowerEnemy extends BasicEnemy {
	public static final float[] FOLLOWER_COLOR = new float[]
			{1.0F, 0.25F, 0.0F, 1.0F};
	private Circle mFollow;
	private Vec2f mVecFollow = new Vec2f();

	public static final Parcelable.Creator<FollowerEnemy> CREATOR = new Parcelable.Creator<FollowerEnemy>() {

		@Override
		public FollowerEnemy createFromParcel(Parcel in) {
			return new FollowerEnemy(in);
		}

		@Override
		public FollowerEnemy[] newArray(int size) {
			return new FollowerEnemy[size];
		}

	};

	private FollowerEnemy(Parcel in) {
		// mFollow is not parceled; restore must be called before motiveForce runs.
		super(in);
	}

	/**
	 * Constructs a FollowerEnemy.
	 * @param pos The position where the enemy should be located.
	 * @param enemies The Enemies object that will contain the enemy.
	 * @param fromWormhole If this enemy is appearing with the Wormhole effect.
	 * @param vortex Reference to the Vortex object.
	 * @param bounds The bounds of the field, passed into superclass constructor.
	 * @param follow The Circle object representing who to follow.
	 * @param explosion Reference to the Explosion effect.
	 */
	public FollowerEnemy(Vec2f pos, Enemies enemies, boolean fromWormhole, Vortex vortex,
			Rectangle bounds, Circle follow, Explosion explosion, boolean fromOpponent) {
		super(pos, enemies, fromWormhole, vortex, bounds, explosion, fromOpponent);
		mFollow = follow;
		mLife = 10;
		mSize = 0.06F;
	}

	@Override
	protected void initalize() {
		TYPE = Enemies.EnemyType.FOLLOWER;
		POINT_VALUE = 150;
		mRGBA = FollowerEnemy.FOLLOWER_COLOR;
	}

	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.FOLLOWER_ENEMY_ID);
	}

	protected void motiveForce(long elapsedTime) {
		float sec = (float)elapsedTime / 1000.0F;
		Vec2f vFollow = mFollow.getCenter();
		mVecFollow.set(vFollow.x - mPosition.x, vFollow.y - mPosition.y);
		mAcceleration.set(mVecFollow);
		// A unit pull toward the followed Circle at any distance.
		mAcceleration.setLength(1.0F);
		float fLen = mVecFollow.length();
		// Within 3 units an extra pull of 0.5*(3-len) along the unit direction is added. At len 1
		// the total acceleration is 2. The zero check avoids dividing by zero when the enemy is
		// exactly on the target.
		if ((fLen != 0.0F) && (fLen < 3.0F)) {
			float accMag = -0.5F * (fLen - 3.0F) / fLen;
			mAcceleration.addScaled(mVecFollow, accMag);
		}
		mVelocity.addScaled(mAcceleration, sec);
		ArrayList<BasicEnemy> enemies = mEnemies.getList();
		// Only other FollowerEnemies repel. This is O(n) per follower, so O(n²) per frame overall.
		for (BasicEnemy e: enemies) {
			if ((e.TYPE == TYPE) && (e != this)) {
				Vec2f eV = e.getCenter();
				mRepel.set(eV.x - mPosition.x, eV.y - mPosition.y);
				float rLen = mRepel.length();
				if ((rLen != 0.0F) && (rLen < 0.25F)) {
					float force = 10.0F *
							(rLen - 0.25F);
					// Squares the force and makes it negative, so the push is away from the
					// neighbour. It grows from 0 at 0.25 apart to -6.25 when nearly touching; at
					// 0.15 apart it is -1.
					force *= -force;
					mRepel.scale(force / rLen);
					mVelocity.addScaled(mRepel, sec);
				}
			}
		}
		// Spins one full turn per second, based on the total lifetime.
		mAngle = (float)mTotalTime / 1000.0F * 360.0F;
	}

	public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Circle follow,
			Explosion explosion) {
		super.restore(enemies, vortex, bounds, explosion);
		mFollow = follow;
	}
}
