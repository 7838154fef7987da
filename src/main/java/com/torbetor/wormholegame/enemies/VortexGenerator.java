/*
 * Spawns enemies from the player's vortex through three states: generate moves from idle to a
 * two-second warning, then the spawn phase releases enemies at evenly spaced times until the
 * requested count is reached and the generator closes. Each update also eases the vortex color
 * toward a target, which is the spawned type's color while active and white after close. The enemy
 * list and the vortex are not parcelled, so a generator rebuilt from a parcel needs
 * restore(enemies, vortex) before update.
 */
package com.torbetor.wormholegame.enemies;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Vec2f;

/**
 * Spawns enemies out of the player's vortex.
 */
public class VortexGenerator implements Parcelable {

    public static final Creator<VortexGenerator> CREATOR
            = new Creator<VortexGenerator>() {
        public VortexGenerator createFromParcel(Parcel in) {
            return new VortexGenerator(in);
        }

        public VortexGenerator[] newArray(int size) {
            return new VortexGenerator[size];
        }
    };


    /**
     * Reads fields in exactly the order writeToParcel writes them; the enum values travel as their
     * names.
     */
    private void restore(Parcel in) {
        mOpenTime = in.readLong();
        mDelay = in.readLong();
        mPos = in.readParcelable(Vec2f.class.getClassLoader());
        mState = GeneratorState.valueOf(in.readString());
        mCounter = in.readInt();
        mNumEnemies = in.readInt();
        mType = Enemies.EnemyType.valueOf(in.readString());
        in.readFloatArray(mRGBA);
        in.readFloatArray(mNextColor);
    }

    /**
     * WAIT is idle, WARN is the two-second lead-in, and SPAWN releases enemies.
     */
    private static enum GeneratorState {
        WAIT,
        WARN,
        SPAWN
    }

    /**
     * The enemy list.
     */
    private Enemies mEnemies;

    /**
     * The player's vortex.
     */
    private Vortex mVortex;

    /**
     * The position of the generator.
     */
    private Vec2f mPos = new Vec2f();

    private GeneratorState mState = GeneratorState.WAIT;

    /**
     * Milliseconds spent in the current WARN or SPAWN phase; mDelay is the gap in milliseconds
     * between consecutive spawns.
     */
    private long mOpenTime;
    private long mDelay;

    /**
     * The enemy type to spawn.
     */
    private Enemies.EnemyType mType = Enemies.EnemyType.BASIC;

    /**
     * The current vortex color, eased toward mNextColor; only the first three entries are changed
     * by updateColor.
     */
    private float[] mRGBA = new float[] {1, 1, 1, 1};
    private float[] mNextColor = new float[] {1, 1, 1, 1};
    /**
     * mNumEnemies is the requested total and mCounter is how many have spawned so far.
     */
    private int mNumEnemies;
    private int mCounter;

    private VortexGenerator(Parcel in) {
        restore(in);
    }

    public VortexGenerator(Enemies enemies, Vortex vortex) {
        restore(enemies, vortex);
    }

    /**
     * Restores the state of an VortexGenerator after creating it from a parcel.
     *
     * @param enemies The list of enemies.
     * @param vortex The player's vortex.
     */
    public void restore(Enemies enemies, Vortex vortex) {
        mEnemies = enemies;
        mVortex = vortex;
    }

    public void reset() {
        mState = GeneratorState.WAIT;
        mNextColor = Colors.WHITE;
        // The current color is copied into mRGBA, so it snaps to white at once instead of fading.
        System.arraycopy(Colors.WHITE, 0, mRGBA, 0, 4);
    }

    /**
     * Is this generator active?
     *
     * @return <code>true</code> if it is not active.
     */
    public boolean isIdle() {
        return mState == GeneratorState.WAIT;
    }

    public void generate(Enemies.EnemyType type, int numberToSpawn, int timeTillFull) {
        // A zero count returns early, which also avoids the division by zero below.
        if (numberToSpawn == 0) return;

        mType = type;
        mNumEnemies = numberToSpawn;
        // Integer division spreads the spawns over timeTillFull: 10 enemies over 3000 ms gives a
        // 300 ms gap. If timeTillFull is smaller than the count, mDelay becomes 0 and the spawn
        // phase releases all of them in one update.
        mDelay = timeTillFull / numberToSpawn;
        mOpenTime = 0;
        mState = GeneratorState.WARN;
        mCounter = 0;
        // The vortex begins fading toward the spawned type's color during the warning.
        mNextColor = Enemies.getColor(type);
    }

    /**
     * Closes this generator.
     */
    public void close() {
        mState = GeneratorState.WAIT;
        mNextColor = Colors.WHITE;
    }

    /**
     * Fades the vortex color toward the target color.
     *
     * @param millis The number of milliseconds since the last update call.
     */
    private void updateColor(long millis) {
        // Each channel moves millis/250 of its remaining gap per call, about 6.4 percent at 16 ms,
        // so the color settles in roughly a second; a step of 250 ms lands exactly on the target.
        float a = millis / 250.0f;
        for (int i = 0; i < 3; i++) {
            if (mNextColor[i] != mRGBA[i]) {
                mRGBA[i] += (mNextColor[i] - mRGBA[i]) * a;
            }
        }
        mVortex.setColor(mRGBA);
    }


    public void update(long millis) {
        updateColor(millis);

        switch (mState) {
            case WARN:
                mOpenTime += millis;
                // After more than 2000 ms of warning, the timer restarts for the spawn phase.
                if (mOpenTime > 2000) {
                    mOpenTime = 0;
                    mState = GeneratorState.SPAWN;
                }
                break;
            case SPAWN:
                mOpenTime += millis;
                long c;
                if (mDelay != 0) {
                    // c is the number of spawns due so far: with a 300 ms delay, 950 ms in gives
                    // 3.
                    c = (mOpenTime / mDelay);
                } else {
                    // A zero delay makes every spawn due at once.
                    c = Integer.MAX_VALUE;
                }
                // Spawns only those due since the last call, starting from mCounter, and stops at
                // the requested total so a large c cannot overshoot.
                for (int i = mCounter; i < c; i++) {
                    mEnemies.add(mType, mVortex.getCenter(), true, false);
                    mCounter++;
                    if (mCounter >= mNumEnemies) break;
                }

                // Closing returns to WAIT and fades the vortex back to white.
                if (mCounter >= mNumEnemies) {
                    close();
                }
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match restore(Parcel).
        out.writeLong(mOpenTime);
        out.writeLong(mDelay);
        out.writeParcelable(mPos, 0);
        out.writeString(mState.toString());
        out.writeInt(mCounter);
        out.writeInt(mNumEnemies);
        out.writeString(mType.toString());
        out.writeFloatArray(mRGBA);
        out.writeFloatArray(mNextColor);
    }
}
