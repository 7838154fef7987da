package com.torbetor.wormholegame.enemies;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Spawn;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.game.Field;
import com.torbetor.wormholegame.geometry.Vec2f;

/**
 * Handles Enemy generation.
 */
public class Generator implements Parcelable {
	private Field mField;
	private Enemies mEnemies;
	private Spawn mSpawn;
	private int mID;
	private Vec2f mPos = new Vec2f();
	private float[] mRGBA = new float[] {1.0F, 1.0F, 1.0F, 1.0F};
	private long mOpenTime;
	private long mDelay;
	private GeneratorState mState = GeneratorState.WAIT;
	private Enemies.EnemyType mType = Enemies.EnemyType.BASIC;
	private int mCounter;
	private int mNumEnemies;
	private Vortex mVortex;

	/**
	 * The various states of the state machine.
	 */
	private enum GeneratorState {
		WAIT,	/** Active after it has been created and while not spawning. */
		OPEN,	/** Telling Spawn to open a wormhole and waiting to finish. */
		WARN,	/** Waiting to start the spawn. */
		SPAWN,	/** Currently spawning Enemies. */
		CLOSE	/** Telling Spawn to close a wormhole. */
	}

	public static final Parcelable.Creator<Generator> CREATOR = new Parcelable.Creator<Generator>() {

		@Override
		public Generator createFromParcel(Parcel in) {
			return new Generator(in);
		}

		@Override
		public Generator[] newArray(int size) {
			return new Generator[size];
		}

	};

	/**
	 * Field order must mirror writeToParcel exactly. Spawn, Field, Enemies and Vortex are not
	 * parceled and come from restore.
	 */
	private Generator(Parcel in) {
		mOpenTime = in.readLong();
		mDelay = in.readLong();
		mID = in.readInt();
		mPos = in.readParcelable(Vec2f.class.getClassLoader());
		in.readFloatArray(mRGBA);
		mState = GeneratorState.valueOf(in.readString());
		mCounter = in.readInt();
		mNumEnemies = in.readInt();
		mType = Enemies.EnemyType.valueOf(in.readString());
	}

	/**
	 * Construct a Generator.
	 * @param enemies The Enemies object that needs to be filled.
	 * @param spawn The spawn object that will handle the wormholes.
	 * @param field Reference to the Field.
	 * @param vortex Reference to the overall vortex object.
	 */
	public Generator(Enemies enemies, Spawn spawn, Field field, Vortex vortex) {
		// A value of -1 means no open wormhole. close() and the state checks rely on it.
		mID = -1;
		restore(enemies, spawn, field, vortex);
	}

	/**
	 * Restore references after creating from Parcel.
	 * @param enemies The Enemies object that needs to be filled.
	 * @param spawn The spawn object that will handle the wormholes.
	 * @param field Reference to the Field.
	 * @param vortex Reference to the overall vortex object.
	 */
	public void restore(Enemies enemies, Spawn spawn, Field field, Vortex vortex) {
		mField = field;
		mEnemies = enemies;
		mSpawn = spawn;
		mVortex = vortex;
	}

	/**
	 * Reset the class to an idle state.
	 */
	public void reset() {
		mID = -1;
		mState = GeneratorState.WAIT;
	}

	/**
	 * Check the state to see if this object is idle.
	 * @return True if the idle state is active.
	 */
	public boolean isIdle() {
		return mState == GeneratorState.WAIT;
	}

	/**
	 * Starts the generation of a set of enemies.
	 * @param type The type of enemy to generate.
	 * @param number The number of enemies to generate.
	 * @param msElapsed The amount of time for the generator to emit these enemies.
	 */
	public void generate(Enemies.EnemyType type, int number, int msElapsed) {
		// A count of zero is ignored, which also keeps the delay division from dividing by zero.
		if (number != 0) {
			mType = type;
			mNumEnemies = number;
			// Integer division: 3000 ms for 4 enemies gives 750 ms apart. If number is larger than
			// msElapsed the delay is 0, and all enemies come out on the first SPAWN update.
			mDelay = msElapsed / number;
			float dX = mField.getRightBounds() * 2.0F - 1.0F;
			float dY = mField.getUpperBounds() * 2.0F - 1.0F;
			float len;
			// This retries until the point is at least 2 units from the vortex center. It never
			// ends if no point in the field is that far.
			do {
				mPos.x = (float)((Math.random() - 0.5) * dX);
				mPos.y = (float)((Math.random() - 0.5) * dY);
				len = mPos.distance(mVortex.getCenter());
			} while (len < 2.0F);  // Looking for a point far from the center of the Vortex.
			mRGBA = Enemies.getColor(type);
			mID = mSpawn.open(mPos, mRGBA);
			// If Spawn refuses, the state stays WAIT and the generator remains idle.
			if (mID != -1) {
				mState = GeneratorState.OPEN;
			}

		}
	}

	/**
	 * If active, close the Spawn object to stop enemy generation.
	 */
	public void close() {
		if (mID != -1) {
			mSpawn.close(mID);
			mID = -1;
			mState = GeneratorState.WAIT;
		}
	}

	/**
	 * The state machine to control generation.
	 * @param elapsedTime The elapsed time in milliseconds.
	 */
	public void update(long elapsedTime) {
		switch(mState) {
		case WAIT:
			break;

		case OPEN:
			if (mSpawn.ready(mID)) {
				mOpenTime = 0;
				mState = GeneratorState.WARN;
			}
			break;

		case WARN:
			mOpenTime += elapsedTime;
			// A 1.5 s warning after the wormhole is ready, before the first enemy appears.
			if (mOpenTime > 1500) {
				mOpenTime = 0;
				mCounter = 0;
				mState = GeneratorState.SPAWN;
			}
			break;

		case SPAWN:
			mOpenTime += elapsedTime;
			long ct;
			if (mDelay != 0) {
				// ct is how many enemies are due by now. The loop emits only the ones not yet
				// emitted, so a long frame can release several at once.
				ct = mOpenTime / mDelay;
			} else {
				ct = Integer.MAX_VALUE;
			}
			for (int i = mCounter; i < ct; i++) {
				mEnemies.add(mType, mPos, false, false);
				mCounter++;
				// Stops at mNumEnemies even when ct is larger, for example the MAX_VALUE used for
				// a zero delay.
				if (mCounter == mNumEnemies) {
					break;
				}
			}
			if (mCounter == mNumEnemies) {
				mState = GeneratorState.CLOSE;
			}
			break;

		case CLOSE:
			mSpawn.close(mID);
			mID = -1;
			mState = GeneratorState.WAIT;
			break;
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mOpenTime);
		out.writeLong(mDelay);
		out.writeInt(mID);
		out.writeParcelable(mPos, 0);
		out.writeFloatArray(mRGBA);
		out.writeString(mState.toString());
		out.writeInt(mCounter);
		out.writeInt(mNumEnemies);
		out.writeString(mType.toString());
	}
}
