/*
 * Drives a basic enemy as a circle that moves under a propelling force, a repulsion from the
 * vortex, friction and wall clamping, and that loses life to shots or dies on touching the player.
 * update runs move, then keepInside, then updateMatrix. move combines the vortex repel,
 * motiveForce and friction before integrating position. Subclasses override initalize, which both
 * constructors call last, to set type, points and colour. Parcelling keeps physics state but not
 * the parent, vortex, bounds or explosion, so restore must attach those before update or any hit
 * check.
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
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.player.Shot;

public class BasicEnemy implements Circle, Parcelable {

	public static final Parcelable.Creator<BasicEnemy> CREATOR
			= new Parcelable.Creator<BasicEnemy>() {
		public BasicEnemy createFromParcel(Parcel in) {
			return new BasicEnemy(in);
		}

		public BasicEnemy[] newArray(int size) {
			return new BasicEnemy[size];
		}
	};

	/**
	 * Instance fields that initalize resets for each subclass.
	 */
	public Enemies.EnemyType TYPE = Enemies.EnemyType.BASIC;
	public int POINT_VALUE = 100;
	public boolean mActive = true;

	public static final float[] BASIC_COLOR = {0.0f, 1.0f, 0.0f, 1.0f};

	protected float[] mMMatrix = new float[16];
	protected float[] mMtemp = new float[32];

	/**
	 * Holds the shared static colour array itself rather than a copy.
	 */
	protected float[] mRGBA = BASIC_COLOR;

	protected Mesh mMesh;

	protected Vec2f mFixedPos = new Vec2f();
	protected Vec2f mFixedScale = new Vec2f();
	protected float mFixedAlpha = 1.0f;

	protected Vec2f mPosition = new Vec2f();
	protected Vec2f mVelocity = new Vec2f();
	protected Vec2f mAcceleration = new Vec2f();
	protected Vec2f mFriction = new Vec2f();
	protected Vec2f mRepel = new Vec2f();
	protected Vec2f mScale = new Vec2f(1.0f, 1.0f);

	protected float mAngle;
	protected float mSize;

	protected int mLife;

	private float mDistance;

	protected boolean mDisableWormhole;
	protected long mTotalTime;
	/**
	 * Enemies spawned from the wormhole ignore the vortex repel until 750 ms have passed; a value
	 * of 0 or less keeps the initial setting for good.
	 */
	protected long mWormholeTime = 750;

	protected Vortex mVortex;
	protected Rectangle mBounds;
	protected Enemies mEnemies;

	protected Explosion mExplosion;

	protected boolean mStopped;
	public boolean mFromWormhole;
	public boolean mFromOpponent;

	/**
	 * Wormhole spawns leave at speed 5 rather than 3 on a random heading. initalize runs last so
	 * subclass values replace the defaults.
	 */
	public BasicEnemy(Vec2f position, Enemies parent,
	                  boolean fromWormhole, Vortex vortex, Rectangle bounds,
	                  Explosion explosion, boolean fromOpponent) {
		mVortex = vortex;
		mBounds = bounds;
		mEnemies = parent;
		mExplosion = explosion;
		mFromOpponent = fromOpponent;
		mFromWormhole = fromWormhole;
		mDisableWormhole = fromWormhole;
		mTotalTime = 0;
		mAngle = 0;
		mFixedScale.set(1.0f, 1.0f);
		mPosition.set(position);
		if (fromWormhole) {
			mVelocity.setAngMag((float)Math.random() * 360.0f, 5.0f);
		} else {
			mVelocity.setAngMag((float)Math.random() * 360.0f, 3.0f);
		}
		mMesh = new Mesh();
		mLife = 3;
		mSize = 0.06f;
		mStopped = false;
		initalize();
	}

	/**
	 * While mStopped, motiveForce exits early and move leaves the position unchanged.
	 */
	public void stop() {
		mAcceleration.set(0, 0);
		mVelocity.set(0, 0);
		mAngle = 0;
		mStopped = true;
	}

	protected void initalize() {
		TYPE = Enemies.EnemyType.BASIC;
		POINT_VALUE = 100;
		mRGBA = BASIC_COLOR;
	}

	/**
	 * Reads in the order writeToParcel writes. Colour, type and points come from initalize, and
	 * the references stay null until restore.
	 */
	protected BasicEnemy(Parcel in) {
		mActive = in.readInt() == 1;

		in.readFloatArray(mMMatrix);
		in.readFloatArray(mMtemp);

		mFixedPos = in.readParcelable(Vec2f.class.getClassLoader());
		mFixedScale = in.readParcelable(Vec2f.class.getClassLoader());

		mPosition = in.readParcelable(Vec2f.class.getClassLoader());
		mVelocity = in.readParcelable(Vec2f.class.getClassLoader());
		mAcceleration = in.readParcelable(Vec2f.class.getClassLoader());
		mFriction = in.readParcelable(Vec2f.class.getClassLoader());
		mRepel = in.readParcelable(Vec2f.class.getClassLoader());
		mScale = in.readParcelable(Vec2f.class.getClassLoader());

		mAngle = in.readFloat();
		mSize = in.readFloat();

		mDisableWormhole = in.readInt() == 1;

		mLife = in.readInt();

		mTotalTime = in.readLong();
		mStopped = in.readInt() == 1;

		mFixedAlpha = in.readFloat();

		mFromWormhole = in.readInt() == 1;
		mFromOpponent = in.readInt() == 1;
		mMesh = new Mesh();

		initalize();
	}

	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.BASIC_ENEMY_ID);
	}

	/**
	 * The reward flag goes to the parent, which decides scoring.
	 */
	protected void die(boolean reward) {
		mActive = false;
		mVelocity.set(0, 0);
		mEnemies.onKilled(this, reward);
	}

	/**
	 * Unlike die, this does not report to the parent and shows an explosion without score text.
	 */
	public void explode() {
		if (!mActive) return;
		mExplosion.set(mPosition, mRGBA, false);
		mActive = false;
		mVelocity.set(0, 0);
	}

	/**
	 * Circles overlap when their centre distance is below the radius sum, for example 0.06 plus
	 * the other's radius. The distance is cached for getDistance.
	 */
	protected boolean hasCollided(Circle other) {
		final Vec2f pos = other.getCenter();
		final float rSum = other.getRadius() + mSize;

		mDistance = Vec2f.distance(mPosition, pos);

		return mDistance < rSum;

	}

	public float getDistance() {
		return mDistance;
	}

	/**
	 * Each hit costs one life, so the default 3 dies on the third shot. A kill shows POINT_VALUE
	 * as text only when it is positive; any other hit bursts at the shot's centre.
	 */
	public boolean checkHit(Shot shot) {
		if (!mActive) return false;
		if (hasCollided(shot)) {
			mLife--;

			shot.stop();

			if (mLife <= 0) {
				die(true);
				if (POINT_VALUE > 0)
					mExplosion.set(mPosition, mRGBA, true, Integer.toString(POINT_VALUE));
				else
					mExplosion.set(mPosition, mRGBA, true);
			} else {
				mExplosion.set(shot.getCenter(), mRGBA, false);
			}

			return true;
		}
		return false;
	}

	/**
	 * A shielded player earns the reward and score text. Otherwise the enemy dies without reward,
	 * and the player is notified either way.
	 */
	public boolean checkHit(PlayerShip player) {
		if (!mActive) return false;
		if (hasCollided(player)) {
			if (player.isShielded()) {
				die(true);
				player.hitEnemy(TYPE, mExplosion);
				mExplosion.set(mPosition, mRGBA, true, Integer.toString(POINT_VALUE));
			} else {
				die(false);
				player.hitEnemy(TYPE, mExplosion);
			}
			return true;
		}

		return false;
	}

	/**
	 * A zero acceleration is seeded with (1, 0) so it has a direction. Adding the velocity steers
	 * the acceleration along the current heading before it is limited to the 3–4 range. The
	 * heading is offset by 90 degrees from the velocity angle.
	 */
	protected void motiveForce(long time) {
		if (mStopped) return;
		final float tSec = ((float) time) / 1000.0f;
		if (mAcceleration.x == 0 && mAcceleration.y == 0) {
			mAcceleration.set(1.0f, 0.0f);
		}

		mAcceleration.add(mVelocity);

		mAcceleration.setMaxLength(4.0f);
		mAcceleration.setMinLength(3.0f);

		mVelocity.addScaled(mAcceleration, tSec);

		if (mVelocity.x != 0 || mVelocity.y != 0)
			mAngle = mVelocity.angle() - 90;
	}

	/**
	 * Order matters: the repel and motive force change velocity, then friction damps it, and only
	 * then is position integrated.
	 */
	protected void move(long time) {
		final float tSec = ((float) time) / 1000.0f;

		mTotalTime += time;
		if (mTotalTime > mWormholeTime && mWormholeTime > 0)
			mDisableWormhole = false;

		if (!mDisableWormhole) {
			final Vec2f vPosition = mVortex.getCenter();

			mRepel.set(mPosition.x - vPosition.x,
					mPosition.y - vPosition.y);

			final float rLen = mRepel.length();

			// Within radius 1 the repel vector of length r is scaled by 3/r², giving a push of
			// 3/r, so r = 0.5 gives 6. r = 0 is skipped to avoid dividing by zero.
			if (rLen != 0) {
				if (rLen < 1.0f) {
					final float rF = 3.0f / rLen;
					mRepel.scale(rF / rLen);
					mVelocity.addScaled(mRepel, tSec);
				}
			}
		}

		motiveForce(time);

		mFriction.set(mVelocity);

		// Removes a 5·tSec fraction of velocity, so a 16 ms frame loses 8%.
		mFriction.scale(-5f * tSec);

		mVelocity.add(mFriction);

		if (!mStopped)
			mPosition.addScaled(mVelocity, tSec);
	}

	public void update(long time) {
		if (!mActive) return;
		move(time);
		keepInside();
		updateMatrix();
	}

	public void setFixedPosition(float x, float y) {
		mFixedPos.set(x, y);
	}

	public void setFixedScale(float scale) {
		mFixedScale.set(scale, scale);
	}

	public void setFixedAlpha(float alpha) {
		mFixedAlpha = alpha;
	}

	/**
	 * Position resets to the fixed point each call, so motion shows as a single-step offset from
	 * it. The fixed scale and alpha are applied on top.
	 */
	public void animate(long time) {
		if (!mActive) return;

		mMesh.setAlpha(1.0f);

		mPosition.set(mFixedPos);

		move(time);

		updateMatrix();

		Matrix.scaleM(mMMatrix, 0, mFixedScale.x, mFixedScale.y, 1.0f);

		mMesh.multiplyAlpha(mFixedAlpha);
	}

	/**
	 * Translate, then rotate, then scale, so rotation and scale act in the mesh's local space.
	 */
	protected void updateMatrix() {
		Matrix.setIdentityM(mMtemp, 0);
		Matrix.translateM(mMtemp, 0, mPosition.x, mPosition.y, 0);
		Matrix.setRotateM(mMtemp, 16, mAngle, 0, 0, 1);
		Matrix.multiplyMM(mMMatrix, 0, mMtemp, 0, mMtemp, 16);
		Matrix.scaleM(mMMatrix, 0, mScale.x, mScale.y, 1.0f);
	}

	public void draw() {
		if (!mActive) return;
		mMesh.draw(mMMatrix);
	}

	/**
	 * keepInside zeroes the velocity component, so the flipped acceleration is what turns the
	 * enemy away from the wall.
	 */
	protected void bounceX() {
		mAcceleration.x *= -1;
	}

	protected void bounceY() {
		mAcceleration.y *= -1;
	}

	/**
	 * The mSize margin keeps the whole circle inside the bounds, and else-if handles at most one
	 * wall per axis per update.
	 */
	protected void keepInside() {
		if (mPosition.x <= mBounds.getLeftBounds() + mSize) {
			mPosition.x = mBounds.getLeftBounds() + mSize;
			mVelocity.x = 0;
			bounceX();
		} else if (mPosition.x >= mBounds.getRightBounds() - mSize) {
			mPosition.x = mBounds.getRightBounds() - mSize;
			mVelocity.x = 0;
			bounceX();
		}

		if (mPosition.y <= mBounds.getLowerBounds() + mSize) {
			mPosition.y = mBounds.getLowerBounds() + mSize;
			mVelocity.y = 0;
			bounceY();
		} else if (mPosition.y >= mBounds.getUpperBounds() - mSize) {
			mPosition.y = mBounds.getUpperBounds() - mSize;
			mVelocity.y = 0;
			bounceY();
		}
	}

	public Vec2f getCenter() {
		return mPosition;
	}

	public float getRadius() {
		return mSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order must match the Parcel constructor exactly.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mActive ? 1 : 0);

		out.writeFloatArray(mMMatrix);
		out.writeFloatArray(mMtemp);

		out.writeParcelable(mFixedPos, 0);
		out.writeParcelable(mFixedScale, 0);

		out.writeParcelable(mPosition, 0);
		out.writeParcelable(mVelocity, 0);
		out.writeParcelable(mAcceleration, 0);
		out.writeParcelable(mFriction, 0);
		out.writeParcelable(mRepel, 0);
		out.writeParcelable(mScale, 0);

		out.writeFloat(mAngle);
		out.writeFloat(mSize);

		out.writeInt(mDisableWormhole ? 1 : 0);

		out.writeInt(mLife);

		out.writeLong(mTotalTime);
		out.writeInt(mStopped ? 1 : 0);

		out.writeFloat(mFixedAlpha);
		out.writeInt(mFromWormhole ? 1 : 0);
		out.writeInt(mFromOpponent ? 1 : 0);
	}

	/**
	 * Reattaches the references that are not parcelled after createFromParcel.
	 */
	public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Explosion explosion) {
		mEnemies = enemies;
		mVortex = vortex;
		mBounds = bounds;
		mExplosion = explosion;
	}
}
