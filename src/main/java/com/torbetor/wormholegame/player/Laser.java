/*
 * Runs a fixed pool of 200 reusable shots fired from the player's center. After enable sets an aim
 * direction, update adds elapsed time each frame and fires a volley whenever that time passes the
 * ship's shot interval, claiming inactive shots from the pool. It then moves every shot with the
 * vortex and retires any that leave the arena, with an explosion and a miss stat. A mode set by
 * setMode reverts to basic after 15000 time units. After rebuilding from a Parcel, restore must
 * reattach the game objects the parcel cannot hold.
 */
package com.torbetor.wormholegame.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.achievements.GameStats;
import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;

/**
 * Manages the player's laser shots.
 * 
 */
public class Laser implements Parcelable {
	// Bullet management
	private Shot[] mShots = new Shot[200];
	/**
	 * Muzzle position, copied from the player's center on every update.
	 */
	private Vec2f mPosition = new Vec2f();
	/**
	 * Aim velocity of length 3.5 set by enable; every shot takes its direction from this.
	 */
	private Vec2f mVelocity = new Vec2f();
	/**
	 * Scratch vector rotated from shot to shot while building a volley.
	 */
	private Vec2f mTempVec = new Vec2f();

	private Vortex mVortex;
	private PlayerShip mPlayer;
	private Explosion mExplosion;
	private Rectangle mBounds;
	private GameStats mStats;

	/**
	 * Time since the last volley; update fires while it exceeds the interval and keeps the
	 * remainder.
	 */
	private long mLastShot;
	private boolean mActive;
	/**
	 * Passed to the ship as its alt flag, so volleys alternate between the ship's two patterns.
	 */
	private boolean mSpray;
	private LaserModes mMode = LaserModes.BASIC;
	/**
	 * Time since setMode; once it passes 15000, update reverts to BASIC.
	 */
	private long mModeTime;

	private Mesh mMesh;

	public static enum LaserModes {
		BASIC, DOUBLE, SPREAD
	}

	// Creates a new bullet system.
	public Laser(Vortex vortex, PlayerShip player, Explosion explosion, Rectangle gameBounds, GameStats stats) {
		mVortex = vortex;
		mPlayer = player;
		mExplosion = explosion;
		mBounds = gameBounds;
		mStats = stats;

		// Define the laser shots:
		final int len = mShots.length;
		// One mesh shared by all shots; its texture is set only in onSurfaceCreated.
		mMesh = new Mesh();
		for (int i = 0; i < len; ++i) {
			mShots[i] = new Shot(mMesh, mStats);
		}
		// Clean up.
		reset();
	}

	public void onSurfaceCreated() {
		mMesh.setTexture(Sheet.LASER_ID);
	}

	/**
	 * Resets the bullets to be all inactive, and turns off the system.
	 */
	public void reset() {
		mActive = false;
		mLastShot = 0;
		for (Shot sh : mShots) {
			sh.mActive = false;
		}
		mMode = LaserModes.BASIC;
	}

	/**
	 * Enables the laser, and makes it fire in the given direction.
	 * 
	 */
	public void enable(float x, float y) {
		final float l = Vec2f.length(x, y);
		// Normalises the aim and scales it to speed 3.5, e.g. (3, 4) has length 5 and becomes
		// (2.1, 2.8).
		mVelocity.x = x / l * 3.5f;
		mVelocity.y = y / l * 3.5f;
		mActive = true;
	}

	/**
	 * Disables this laser.
	 */
	public void disable() {
		mActive = false;
	}

	/**
	 * Returns the shot array.
	 */
	public Shot[] getShots() {
		return mShots;
	}

	public void setMode(LaserModes mode) {
		mMode = mode;
		// Restarts the mode timer so the new mode lasts the full 15000 units.
		mModeTime = 0;
	}

	/**
	 * Finds the next free shot, and shoots it.
	 */
	private void fireShot() {
		mSpray = !mSpray;
		final Ship ship = mPlayer.getShip();
		final float angle = ship.getShotAngle(mSpray);
		final int shots = ship.getNumShot(mSpray);
		final int sixShots = 6;
		int shotCt = 0;

		switch (mMode) {
		case DOUBLE:
		case BASIC:
			// Fan the shots out symmetrically around the firing direction
			mTempVec.set(mVelocity);
			// Starts half the fan width to one side, e.g. three shots 10 apart start at -10 and
			// give -10, 0, +10.
			mTempVec.rotate(-angle * (shots - 1) / 2.f);
			for (final Shot sh : mShots) {
				if (!sh.mActive) {
					// Stops once the volley is full; if the pool runs out, the volley is smaller.
					if (shotCt >= shots) {
						break;
					}
					sh.set(mPosition, mTempVec);
					shotCt++;
					mTempVec.rotate(angle);
				}
			}
			break;
		case SPREAD:
			mTempVec.set(mVelocity);
			mTempVec.rotate(0.f);
			for (final Shot sh : mShots) {
				if (!sh.mActive) {
					sh.set(mPosition, mTempVec);
					shotCt++;
					// Six shots stepped 60 apart cover a full circle; the check comes before
					// rotating.
					if (shotCt >= sixShots) {
						break;
					}
					mTempVec.rotate(60.f);
				}
			}
			break;
		}
	}

	/**
	 * Updates the shot system - all the active bullets.
	 */
	public void update(long eTime) {
		// The mode timer runs even while the laser is not firing.
		mModeTime += eTime;
		if (mPlayer.isDead()) {
			disable();
		}
		mPosition.set(mPlayer.getCenter());
		if (mActive) {
			// Time accumulates only while active, so a disabled laser fires no new volleys.
			mLastShot += eTime;
			mStats.shootingTime += eTime;
		}

		long interval = mPlayer.getShip().getShotInterval();
		if (mMode == LaserModes.DOUBLE) {
			// Double mode halves the interval, e.g. 75 becomes 37 after truncation.
			interval = (long) (interval / 2.f);
		}
		// Loops so a long frame fires every volley owed, e.g. 250 at interval 100 fires twice and
		// leaves 50.
		while (mLastShot > interval) {
			fireShot();
			mLastShot -= interval;
		}
		if (mModeTime > 15000) {
			mMode = LaserModes.BASIC;
		}
		for (Shot shot : mShots) {
			shot.update(eTime, mVortex);
		}

		checkForWalls();
	}

	private void checkForWalls() {
		// Shots count as radius 0.04, so they stop when their edge would cross the bounds.
		final float r = 0.04f;
		final float minX = mBounds.getLeftBounds() + r;
		final float maxX = mBounds.getRightBounds() - r;
		final float minY = mBounds.getLowerBounds() + r;
		final float maxY = mBounds.getUpperBounds() - r;
		for (Shot s : mShots) {
			if (s.mActive) {
				Vec2f pos = s.getCenter();
				if (pos.x < minX || pos.x > maxX || pos.y < minY || pos.y > maxY) {
					s.stop();
					mExplosion.set(pos, s.getColor(), false);
					mStats.bulletsMiss++;
					// Each wall hit counts as a miss and records the shot's mTime.
					mStats.setBulletTime(s.mTime);
				}
			}
		}
	}

	/**
	 * Renders the laser.
	 * 
	 */
	public void draw() {
		GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
		for (Shot sh : mShots) {
			sh.draw();
		}
	}

	// PARCELABLE STUFF BELOW:

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Field order here must match the parcel constructor's reads exactly.
		for (int i = 0; i < mShots.length; ++i) {
			out.writeParcelable(mShots[i], 0);
		}
		out.writeLong(mLastShot);
		out.writeInt(mActive ? 1 : 0);
		out.writeInt(mSpray ? 1 : 0);
		out.writeParcelable(mPosition, 0);
		out.writeParcelable(mVelocity, 0);
		out.writeParcelable(mTempVec, 0);
		// Stored by enum name and parsed back with valueOf.
		out.writeString(mMode.toString());
		out.writeLong(mModeTime);
	}

	/**
	 * Leaves vortex, player, explosion, bounds and stats null; restore must run before update.
	 */
	private Laser(Parcel in) {
		for (int i = 0; i < mShots.length; ++i) {
			mShots[i] = in.readParcelable(Shot.class.getClassLoader());
		}
		mLastShot = in.readLong();
		mActive = in.readInt() == 1;
		mSpray = in.readInt() == 1;
		mPosition = in.readParcelable(Vec2f.class.getClassLoader());
		mVelocity = in.readParcelable(Vec2f.class.getClassLoader());
		mTempVec = in.readParcelable(Vec2f.class.getClassLoader());
		mMode = LaserModes.valueOf(in.readString());
		mModeTime = in.readLong();
		// A fresh mesh has no texture until onSurfaceCreated runs.
		mMesh = new Mesh();
	}

	public static final Parcelable.Creator<Laser> CREATOR = new Creator<Laser>() {
		@Override
		public Laser createFromParcel(Parcel source) {
			return new Laser(source);
		}

		@Override
		public Laser[] newArray(int size) {
			return new Laser[size];
		}
	};

	public void restore(Vortex vortex, PlayerShip player, Explosion explosion, Rectangle bounds, GameStats stats) {
		mVortex = vortex;
		mPlayer = player;
		mExplosion = explosion;
		mBounds = bounds;
		mStats = stats;
		for (Shot shot : mShots) {
			// Gives each restored shot the new mesh and stats, which the parcel cannot carry.
			shot.restore(mMesh, mStats);
		}
	}
}
