/*
 * Manages three spawn portals, each with a position, an on/off flag, an opening depth, a color, a
 * timer, a state and a pool of 30 particles. open() claims the first free slot, and close() starts
 * shutting a slot down. update() drives each slot through WAIT, OPEN, READY and CLOSE, ramping the
 * depth over 1000 time units. While a slot is open enough, update() also fires at most one new
 * particle per frame and advances every particle in the slot. setUp() hands the position, flag and
 * depth arrays to the GraphicsEngine, and draw() batches the particles of every enabled slot into
 * one 90-line LineBatch.
 */
package com.torbetor.wormholegame.effects;

import android.opengl.GLES20;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.Wormhole;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.LineBatch;

public class Spawn implements Parcelable {
    public static final Creator<Spawn> CREATOR = new Creator<Spawn>() {
        @Override
        public Spawn createFromParcel(Parcel in) {
            return new Spawn(in);
        }

        @Override
        public Spawn[] newArray(int size) {
            return new Spawn[size];
        }
    };
    // Four floats per spawn point: x, y, z, w
    private float[] mSpawn = {2, 0, 0, 1, -2, 0, 0, 1, 2, 1, 0, 1};
    /**
     * 1 while a slot is claimed, from open() until its close animation finishes; open() searches
     * it for a free slot.
     */
    private int[] mEnableSpawn = new int[3];
    /**
     * Opening progress from 0 to 1. It scales particle speed, length and lifetime, and is passed
     * to the GraphicsEngine in setUp.
     */
    private float[] mSpawnDepth = {1, 1, 1};
    private float[][] mRGBA;
    private long[] mSpawnTime;
    private State[] mStates;
    /**
     * Three slots of 30 particles each, matching the 90-line capacity of mLineEngine.
     */
    private Particle[][] mParticles = new Particle[3][30];
    private LineBatch mLineEngine = new LineBatch(90);

    public Spawn() {
        mSpawnTime = new long[3];
        mRGBA = new float[][]{{0.0f, 1.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 0.0f, 1.0f}, {1.0f, 0.0f, 1.0f, 1.0f}};
        mStates = new State[]{State.WAIT, State.WAIT, State.WAIT};
        int len = mParticles[0].length;
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < len; i++) {
                mParticles[j][i] = new Particle();
            }
        }
        reset();
    }

    /**
     * Restores slot data in the order writeToParcel wrote it, with states by enum name. Particles
     * are not saved, so they all start inactive. The array lengths here must match what was
     * written.
     */
    private Spawn(Parcel in) {
        mSpawnTime = new long[3];
        mRGBA = new float[][]{{0.0f, 1.0f, 0.0f, 1.0f}, {1.0f, 1.0f, 0.0f, 1.0f}, {1.0f, 0.0f, 1.0f, 1.0f}};
        mStates = new State[]{State.WAIT, State.WAIT, State.WAIT};
        in.readFloatArray(mSpawn);
        in.readIntArray(mEnableSpawn);
        in.readFloatArray(mSpawnDepth);
        in.readLongArray(mSpawnTime);
        in.readFloatArray(mRGBA[0]);
        in.readFloatArray(mRGBA[1]);
        in.readFloatArray(mRGBA[2]);
        mStates[0] = State.valueOf(in.readString());
        mStates[1] = State.valueOf(in.readString());
        mStates[2] = State.valueOf(in.readString());
        int len = mParticles[0].length;
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < len; i++) {
                mParticles[j][i] = new Particle();
            }
        }
    }

    /**
     * Deactivates every particle and frees every slot. Depths, timers and colors are left as they
     * are, and open() overwrites them.
     */
    public void reset() {
        int len = mParticles[0].length;
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < len; i++) {
                mParticles[j][i].mActive = false;
            }
            mStates[j] = State.WAIT;
        }
        len = mEnableSpawn.length;
        for (int i = 0; i < len; i++) {
            mEnableSpawn[i] = 0;
        }
    }

    public boolean ready(int id) {
        return mStates[id] == State.READY;
    }

    /**
     * Returns the index of the first slot whose flag is 0, or -1 when all three are taken. The
     * timer restarts at 0 so the OPEN ramp begins from depth 0 on the next update.
     */
    public int open(Vec2f pos, float[] color) {
        int i;
        for (i = 0; i < 3; i++) {
            if (mEnableSpawn[i] == 0) {
                break;
            }
        }
        if (i < 3) {
            System.arraycopy(color, 0, mRGBA[i], 0, 4);
            mSpawn[i * 4 + 0] = pos.x;
            mSpawn[i * 4 + 1] = pos.y;
            mEnableSpawn[i] = 1;
            mStates[i] = State.OPEN;
            mSpawnTime[i] = 0;
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * Sets CLOSE from any state; the slot stays enabled until the close ramp reaches 1.
     */
    public void close(int id) {
        mStates[id] = State.CLOSE;
        mSpawnTime[id] = 0;
    }

    public void setUp() {
        GraphicsEngine.setUpSpawn(mSpawn, mEnableSpawn, mSpawnDepth);
    }

    public void update(long eTime) {
        float scale;
        for (int i = 0; i < 3; i++) {
            mSpawnTime[i] += eTime;
            switch (mStates[i]) {
                case OPEN:
                    // Depth follows elapsed time, for example 250 gives 0.25 and 500 gives 0.5; at
                    // 1000 or more it clamps to 1 and the slot becomes READY. The READY and WAIT
                    // states leave depth unchanged.
                    scale = mSpawnTime[i] / 1000.0f;
                    if (scale >= 1f) {
                        scale = 1.0f;
                        mStates[i] = State.READY;
                    }
                    mSpawnDepth[i] = scale;
                    break;
                case CLOSE:
                    scale = mSpawnTime[i] / 1000.0f;
                    if (scale > 1f) {
                        scale = 1f;
                    }
                    // Once the ramp completes, the slot is freed and returns to WAIT, so open()
                    // can reuse it.
                    if (scale == 1.0f) {
                        mEnableSpawn[i] = 0;
                        mStates[i] = State.WAIT;
                    } else {
                        mSpawnDepth[i] = 1.0f - scale;
                    }
                    break;
            }
            // Only slots past a quarter depth emit, and each frame starts at most one inactive
            // particle because of the break below.
            if (mStates[i] != State.WAIT && mSpawnDepth[i] > 0.25f) {
                for (Particle particle : mParticles[i]) {
                    if (!particle.mActive) {
                        // The speed is 0.75 to 1.25 times depth. At depth 0.5 that gives 0.375 to
                        // 0.625, a length of one tenth of the speed, and a life of 300 to 450.
                        float velocity = ((float) Math.random() * 0.5f + 0.75f) * mSpawnDepth[i];
                        particle.set(mSpawn[i * 4 + 0], mSpawn[i * 4 + 1], velocity, velocity / 10.0f, -(float) Math.random() * 360f, ((float) Math.random() * 300.0f + 600.0f) * mSpawnDepth[i], mRGBA[i][0], mRGBA[i][1], mRGBA[i][2]);
                        break;
                    }
                }
            }
            // All particles of the slot advance, including after it returns to WAIT, so live ones
            // keep fading.
            for (Particle particle : mParticles[i]) {
                particle.update(eTime);
            }
        }
    }

    public void draw() {
        // Line width scales with Wormhole.HEIGHT relative to 720, so a value of 1440 gives a width
        // of 6.
        float size = Wormhole.HEIGHT / 720.0f;
        GLES20.glLineWidth(3.0f * size);
        for (int i = 0; i < 3; i++) {
            // Particles of freed slots are not batched, although update still advances them.
            if (mEnableSpawn[i] == 1) {
                for (Particle particle : mParticles[i]) {
                    particle.addToEngine(mLineEngine);
                }
            }
        }
        mLineEngine.draw();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloatArray(mSpawn);
        out.writeIntArray(mEnableSpawn);
        out.writeFloatArray(mSpawnDepth);
        out.writeLongArray(mSpawnTime);
        out.writeFloatArray(mRGBA[0]);
        out.writeFloatArray(mRGBA[1]);
        out.writeFloatArray(mRGBA[2]);
        out.writeString(mStates[0].toString());
        out.writeString(mStates[1].toString());
        out.writeString(mStates[2].toString());
    }

    private enum State {
        WAIT, OPEN, READY, CLOSE
    }
}
