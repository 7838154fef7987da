/*
 * Runs a drifting vortex that steers toward random target points inside the bounds, spawns short
 * line "debris" on a unit circle around its centre that streak inward and fade in, and pulls
 * nearby positions toward the centre. The mVortex array holds the live centre; Debris.update,
 * getCenter and getForce all read it, and update is the only place that writes it. Each update
 * owes one debris line per 50 ms, while draw batches the active lines into one LineBatch.
 * getCenter and getForce return the same mTempVector, so each call overwrites the previous result.
 * Parcel read and write orders must stay identical.
 */
package com.torbetor.wormholegame.effects;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.Wormhole;
import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.FastMath;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.LineBatch;

public class Vortex implements Circle, Parcelable {

	public static final Parcelable.Creator<Vortex> CREATOR
			= new Parcelable.Creator<Vortex>() {
		public Vortex createFromParcel(Parcel in) {
			return new Vortex(in);
		}

		public Vortex[] newArray(int size) {
			return new Vortex[size];
		}
	};

	/**
	 * Two homogeneous points (x, y, z, w) forming a segment from 0.075 to 0.2 along the local x
	 * axis, which each debris matrix rotates and translates.
	 */
	private static final float[] BASIC_LINE = {0.075f, 0, 0.2f, 1, 0, 0, 0.2f, 1};

	/**
	 * Centre as a homogeneous point (x, y, 0, 1), handed by reference to
	 * GraphicsEngine.setWormhole in setUp.
	 */
	float[] mVortex = {0, 0, 0, 1};
	float[] mMMatrix = new float[16];
	/**
	 * Scratch space shared by every Debris: translation matrix at offset 0, rotation at offset 16.
	 */
	float[] mMtemp = new float[32];
	final float[] mRGBA = {1.0f, 1.0f, 1.0f, 1.0f};

	/**
	 * The 35 slots match the LineBatch capacity below, so every active line fits in one batch.
	 */
	private Debris[] mDebris = new Debris[35];

	private Rectangle mBounds;

	private LineBatch mLineEngine = new LineBatch(35);

	/**
	 * Milliseconds carried between updates toward the next 50 ms debris spawn.
	 */
	private long mDebrisTime = 0;

	private Vec2f mPosition = new Vec2f();
	private Vec2f mVelocity = new Vec2f();
	private Vec2f mAcceleration = new Vec2f();
	private Vec2f mPoint = new Vec2f();
	private Vec2f mTempVector = new Vec2f();

	private boolean mMove;

	private class Debris {
		private Vec2f mVec = new Vec2f();
		private float mX;
		private float mY;
		private final float[] mRGBA = new float[4];
		public boolean mActive;

		private float[] mVertes = new float[8];

		private long mTotalTime;

		/**
		 * Only RGB is copied, so alpha stays 0 until update sets its fade-in value.
		 */
		Debris(float[] rgba) {
			mActive = false;
			setColor(rgba);
		}

		/**
		 * Reads fields in exactly the order Debris.writeToParcel writes them.
		 */
		Debris(Parcel in) {

			mX = in.readFloat();
			mY = in.readFloat();
			mActive = in.readInt() == 1;
			in.readFloatArray(mRGBA);
			mTotalTime = in.readLong();
			mVec = in.readParcelable(Vec2f.class.getClassLoader());
		}

		public void writeToParcel(Parcel out) {
			out.writeFloat(mX);
			out.writeFloat(mY);
			out.writeInt(mActive ? 1 : 0);
			out.writeFloatArray(mRGBA);
			out.writeLong(mTotalTime);
			out.writeParcelable(mVec, 0);
		}

		public void setColor(float[] rgba) {
			System.arraycopy(rgba, 0, mRGBA, 0, 3);
		}

		public void set(float x, float y) {
			mX = x;
			mY = y;
			mTotalTime = 0;
			mActive = true;
		}

		/**
		 * Moves toward the vortex centre at a fixed 1.2 units per second and retires within 0.05
		 * of it. Alpha ramps as mTotalTime/400 for the first 200 ms, reaching 0.5 (100 ms gives
		 * 0.25), and then holds at 0.5.
		 */
		public void update(long time) {
			float tSec = ((float) time) / 1000.0f;

			if (!mActive) return;

			mVec.x = mVortex[0] - mX;
			mVec.y = mVortex[1] - mY;

			float len = mVec.length();

			if (len < 0.05f) {
				mActive = false;
				return;
			}

			float scale = 1.2f;

			mVec.scale(scale / len);

			mX += mVec.x * tSec;
			mY += mVec.y * tSec;

			mTotalTime += time;

			if (mTotalTime < 200)
				mRGBA[3] = (mTotalTime / 400f);
			else
				mRGBA[3] = 0.5f;

		}

		/**
		 * Builds translate times rotate, so the line sits at the debris position and points along
		 * its travel direction, then transforms both endpoints of BASIC_LINE.
		 */
		public void addToEngine(LineBatch engine) {
			if (!mActive) return;

			Matrix.setIdentityM(mMtemp, 0);
			Matrix.translateM(mMtemp, 0, mX, mY, 0);
			Matrix.setRotateM(mMtemp, 16, mVec.angle(), 0, 0, 1);
			Matrix.multiplyMM(mMMatrix, 0, mMtemp, 0, mMtemp, 16);
			Matrix.multiplyMV(mVertes, 0, mMMatrix, 0, BASIC_LINE, 0);
			Matrix.multiplyMV(mVertes, 4, mMMatrix, 0, BASIC_LINE, 4);
			engine.addLine(mVertes, mRGBA);
		}
	}

	/**
	 * Must mirror writeToParcel: debris first, then arrays, vectors, the move flag and the colour.
	 * mBounds is not read here, so restore(bounds) has to run before a moving update reaches
	 * mBounds.
	 */
	private Vortex(Parcel in) {
		for (int i = 0; i < mDebris.length; i++)
			mDebris[i] = new Debris(in);

		in.readFloatArray(mVortex);
		in.readFloatArray(mMMatrix);
		in.readFloatArray(mMtemp);

		mPosition = in.readParcelable(Vec2f.class.getClassLoader());
		mVelocity = in.readParcelable(Vec2f.class.getClassLoader());
		mAcceleration = in.readParcelable(Vec2f.class.getClassLoader());
		mPoint = in.readParcelable(Vec2f.class.getClassLoader());
		mTempVector = in.readParcelable(Vec2f.class.getClassLoader());

		mMove = in.readInt() == 1;

		in.readFloatArray(mRGBA);
	}

	public Vortex(Rectangle bounds) {
		this(bounds, true);
	}

	/**
	 * reset runs after the debris exist, because it clears their active flags and recolours them.
	 */
	public Vortex(Rectangle bounds, boolean move) {
		mMove = move;
		mBounds = bounds;

		int len = mDebris.length;

		for (int i = 0; i < len; i++)
			mDebris[i] = new Debris(mRGBA);

		reset();
	}

	public void setPosition(float x, float y) {
		mPosition.set(x, y);
	}

	/**
	 * Copies RGB only, so the alpha already in mRGBA is kept.
	 */
	public void setColor(float[] rgba) {
		System.arraycopy(rgba, 0, mRGBA, 0, 3);

		for (Debris d : mDebris)
			d.setColor(rgba);
	}

	public void move(boolean shouldMove) {
		mMove = shouldMove;
	}

	public void reset() {

		mPosition.set(-2, 0);
		// With the target equal to the position, the first moving update sees distance 0 < 0.5 and
		// picks a fresh random target.
		mPoint.set(mPosition);

		for (Debris d : mDebris)
			d.mActive = false;
		setColor(Colors.WHITE);
	}

	public void update(long time) {
		mDebrisTime += time;
		// For example, 120 ms with nothing carried owes 120/50 = 2 lines and keeps 20 ms for the
		// next call.
		int nlines = (int) (mDebrisTime / 50L);

		mDebrisTime %= 50L;

		float tSec = ((float) time) / 1000.0f;

		if (mMove) {
			// Acceleration always points at the target with length 1, so the vortex curves toward
			// it rather than jumping there.
			mAcceleration.set(mPoint.x - mPosition.x,
					mPoint.y - mPosition.y);

			mAcceleration.setLength(1.0f);

			mVelocity.addScaled(mAcceleration, tSec);

			mVelocity.setMaxLength(0.25f);

			mPosition.addScaled(mVelocity, tSec);

			if (mPoint.distance(mPosition) < 0.5f) {
				// The 0.75 margin inside the right and upper bounds is mirrored to the negative
				// side, so targets fall in [-maxX, maxX] × [-maxY, maxY].
				final float maxX = mBounds.getRightBounds() - 0.75f;
				final float maxY = mBounds.getUpperBounds() - 0.75f;

				mPoint.set((float)(Math.random() * maxX * 2) - maxX,
						(float)(Math.random() * maxY * 2) - maxY);
			}

			mVortex[0] = mPosition.x;
			mVortex[1] = mPosition.y;

		}

		// Reuses only inactive slots and places each one on the radius-1 circle around the centre.
		// If all 35 are active, the owed lines are dropped because the carried time was already
		// reduced.
		if (nlines > 0)
			for (Debris d : mDebris) {
				if (!d.mActive) {
					float angleRand = (float)(Math.random() * Math.PI * 2);
					d.set(mVortex[0] + FastMath.cos(angleRand),
							mVortex[1] + FastMath.sin(angleRand));
					// Stops once the owed lines are spawned.
					if (--nlines <= 0) break;
				}
			}

		for (Debris d : mDebris)
			d.update(time);
	}

	public void setUp() {
		GraphicsEngine.enableDistortions();
		GraphicsEngine.setWormhole(mVortex);
	}

	public void draw() {
		GraphicsEngine.setProgram(GraphicsEngine.ProgramType.NO_TEXTURE);
		// Line width scales from a 720-pixel reference height; a height of 1440 gives width 8.
		float drawScale = Wormhole.HEIGHT / 720f;
		GLES20.glLineWidth(4 * drawScale);

		for (Debris d : mDebris) {
			d.addToEngine(mLineEngine);
		}

		mLineEngine.draw();
	}

	public Vec2f getCenter() {
		mTempVector.set(mVortex[0], mVortex[1]);
		return mTempVector;
	}

	public float getRadius() {
		return 1.0f;
	}

	public Vec2f getForce(Vec2f position) {
		return getForce(position.x, position.y);
	}

	/**
	 * Within 0.15 it returns NaN components. Between 0.15 and 1 it pulls toward the centre with
	 * magnitude 5(1/d − 1), so d = 0.5 gives 5 and d = 0.15 gives about 28.3. From 1 outward it
	 * returns zero.
	 */
	public Vec2f getForce(float posX, float posY) {
		final float vX = mVortex[0];
		final float vY = mVortex[1];

		final float dX, dY, dist;

		dX = vX - posX;
		dY = vY - posY;

		dist = Vec2f.length(dX, dY);

		if (dist < 0.15f) {
			mTempVector.x = Float.NaN;
			mTempVector.y = Float.NaN;
		} else if (dist < 1.0f) {
			final float f = (1 / dist - 1) * 5.0f;
			mTempVector.x = (dX / dist) * f;
			mTempVector.y = (dY / dist) * f;
		} else {
			mTempVector.x = 0;
			mTempVector.y = 0;
		}

		return mTempVector;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		for (Debris d : mDebris) {
			d.writeToParcel(out);
		}

		out.writeFloatArray(mVortex);
		out.writeFloatArray(mMMatrix);
		out.writeFloatArray(mMtemp);
		out.writeParcelable(mPosition, 0);
		out.writeParcelable(mVelocity, 0);
		out.writeParcelable(mAcceleration, 0);
		out.writeParcelable(mPoint, 0);
		out.writeParcelable(mTempVector,0);
		out.writeInt(mMove ? 1 : 0);
		out.writeFloatArray(mRGBA);
	}

	/**
	 * Reattaches the bounds, which are not parcelled, after createFromParcel.
	 */
	public void restore(Rectangle bounds) {
		mBounds = bounds;
	}
}
