/*
 * A single fading line-segment particle: set() starts it at a position with a speed, heading,
 * length, lifetime and color, and update() then moves it each frame. Each update advances velocity
 * by the acceleration, caps the speed, moves the position, fades alpha by the fraction of life
 * left, and rebuilds a model matrix for the segment. addToEngine() turns that matrix into two
 * world-space endpoints for a LineBatch, while draw() issues a two-vertex GL_LINES draw with the
 * same matrix. Parcel state is written only for active particles.
 */
package com.torbetor.wormholegame.effects;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.LineBatch;

public class Particle implements Parcelable {
    // Unit line from (1, 0) to the origin, as two homogeneous points
    private static final float[] BASIC_LINE = {1, 0, 0, 1, 0, 0, 0, 1};
    public static final Creator<Particle> CREATOR = new Creator<Particle>() {
        @Override
        public Particle createFromParcel(Parcel in) {
            return new Particle(in);
        }

        @Override
        public Particle[] newArray(int size) {
            return new Particle[size];
        }
    };
    /**
     * Red, green and blue come from set(); alpha is overwritten on every update with the remaining
     * life fraction.
     */
    private final float[] mRGBA = {1.0f, 0.0f, 0.0f, 1.0f};
    private float[] mMMatrix = new float[16];
    /**
     * Two 4x4 matrices side by side, the translation at offset 0 and the rotation at offset 16, so
     * multiplyMM can combine them into mMMatrix without writing over its own inputs.
     */
    private float[] mMtemp = new float[32];
    /**
     * Receives the two transformed endpoints, four floats each, that addToEngine passes to the
     * line batch.
     */
    private float[] mVertes = new float[8];
    private Vec2f mPosition = new Vec2f();
    private Vec2f mVelocity = new Vec2f();
    private Vec2f mAcceleration = new Vec2f();
    private float mMaxVelocity;
    private float mLength;
    private float mLife;
    /**
     * Time accumulated since the last set(). update() compares it with mLife to derive alpha and
     * expiry.
     */
    private long mTotalTime;

    /**
     * Public so Spawn can look for free particles and force them inactive on reset.
     */
    public boolean mActive = false;
    public boolean mDraw = false;

    public Particle() {

    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; a leading 0 means an
     * inactive particle, and nothing more follows it.
     */
    private Particle(Parcel in) {
        mActive = in.readInt() == 1;
        if (mActive) {
            in.readFloatArray(mRGBA);
            in.readFloatArray(mMMatrix);
            in.readFloatArray(mMtemp);
            mTotalTime = in.readLong();
            mLife = in.readFloat();
            mMaxVelocity = in.readFloat();
            mPosition = in.readParcelable(Vec2f.class.getClassLoader());
            mVelocity = in.readParcelable(Vec2f.class.getClassLoader());
            mAcceleration = in.readParcelable(Vec2f.class.getClassLoader());
            mLength = in.readFloat();
            mDraw = in.readInt() == 1;
        }
    }

    /**
     * Builds the velocity from the angle and magnitude, clears any acceleration left from a
     * previous life and restarts the clock. Alpha keeps its old value until the first update
     * recomputes it.
     */
    public void set(float x, float y, float velocity, float length, float angle, float life, float r, float g, float b) {
        mLife = life;
        mLength = length;
        mPosition.set(x, y);
        mMaxVelocity = velocity;
        mVelocity.setAngMag(angle, velocity);
        mAcceleration.set(0, 0);
        mTotalTime = 0;
        mRGBA[0] = r;
        mRGBA[1] = g;
        mRGBA[2] = b;
        mActive = true;
    }

    /**
     * Acceleration is a pull of length 7.5 toward the vortex center plus five times the vortex
     * force sampled at the particle's current position.
     */
    public void setAccelPoint(Vortex vortex) {
        Vec2f point = vortex.getCenter();
        mAcceleration.set(point.x - mPosition.x, point.y - mPosition.y);
        mAcceleration.setLength(7.5f);
        point = vortex.getForce(mPosition);
        mAcceleration.addScaled(point, 5.0f);
    }

    public void update(long eTime) {
        // The clock advances even while inactive; set() resets it to zero.
        mTotalTime += eTime;
        if (mActive) {
            float scale = eTime / 1000.0f;
            // mTotalTime is promoted to float here, so with mLife 800 and 400 elapsed, life is
            // 0.5, giving half alpha and a half-length segment.
            float life = 1.0f - mTotalTime / mLife;
            mRGBA[3] = life;
            if (mRGBA[3] < 0.0f) {
                mRGBA[3] = 0.0f;
                mActive = false;
                mDraw = false;
            } else {
                mVelocity.addScaled(mAcceleration, scale);
                // Clamps speed to the magnitude given to set(), so the acceleration can turn the
                // particle but not speed it past that magnitude.
                mVelocity.setMaxLength(mMaxVelocity);
                mPosition.addScaled(mVelocity, scale);
                // A zero velocity has no direction to rotate to, so the particle is hidden for
                // that frame instead.
                if (mVelocity.lengthSq() > 0) {
                    Matrix.setIdentityM(mMtemp, 0);
                    Matrix.translateM(mMtemp, 0, mPosition.x, mPosition.y, 0.0f);
                    Matrix.setRotateM(mMtemp, 16, mVelocity.angle(), 0.0f, 0.0f, 1.0f);
                    Matrix.multiplyMM(mMMatrix, 0, mMtemp, 0, mMtemp, 16);
                    // The unit line runs from (1, 0) to the origin, so after translate, rotate and
                    // scale, one end sits at the position and the other end lies mLength * life
                    // along the heading.
                    Matrix.scaleM(mMMatrix, 0, mLength * life, mLength * life, 1.0f);
                    mDraw = true;
                } else {
                    mDraw = false;
                }
            }
        }
    }

    /**
     * Transforms both endpoints on the CPU so that many particles can share one batched draw.
     */
    public void addToEngine(LineBatch engine) {
        if (mDraw && mActive) {
            Matrix.multiplyMV(mVertes, 0, mMMatrix, 0, BASIC_LINE, 0);
            Matrix.multiplyMV(mVertes, 4, mMMatrix, 0, BASIC_LINE, 4);
            engine.addLine(mVertes, mRGBA);
        }
    }

    /**
     * Relies on whatever two-vertex line buffer the GraphicsEngine already has bound; only the
     * model matrix and color are set here.
     */
    public void draw() {
        if (mDraw && mActive) {
            GraphicsEngine.setMMatrix(mMMatrix);
            GraphicsEngine.setColor(mRGBA);
            GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Inactive particles write only the flag, keeping parcels small; reading them back yields
        // a fresh inactive particle.
        if (mActive) {
            out.writeInt(1);
            out.writeFloatArray(mRGBA);
            out.writeFloatArray(mMMatrix);
            out.writeFloatArray(mMtemp);
            out.writeLong(mTotalTime);
            out.writeFloat(mLife);
            out.writeFloat(mMaxVelocity);
            out.writeParcelable(mPosition, 0);
            out.writeParcelable(mVelocity, 0);
            out.writeParcelable(mAcceleration, 0);
            out.writeFloat(mLength);
            out.writeInt(mDraw ? 1 : 0);
        } else {
            out.writeInt(0);
        }
    }
}
