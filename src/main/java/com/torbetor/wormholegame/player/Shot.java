/*
 * Models one bullet that the vortex's force bends, drawn with a shared mesh. set arms it, while
 * active update advances it and rebuilds its model matrix, and draw renders it only while active.
 * When the vortex force is NaN the shot stops and its lifetime is recorded as a lost bullet. The
 * mesh and stats are not parceled, so restore must supply them before update or draw.
 */
package com.torbetor.wormholegame.player;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.achievements.GameStats;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Mesh;

public class Shot implements Circle, Parcelable {
    /**
     * Red by default; the Parcel constructor replaces this with the saved colour.
     */
    private float mRGBA[] = {1.0f, 0.0f, 0.0f, 1.0f};

    private float mMMatrix[];
    private float mMtemp[];

    private Mesh mMesh;

    private Vec2f   mVelocity;
    private Vec2f   mPosition;
    private float   mAngle;
    public boolean  mActive;

    /**
     * Milliseconds since set, reported to stats when the shot is lost.
     */
    public int      mTime;

    private GameStats mStats;

    /**
     * Allocates arrays first because readFloatArray fills an existing array of the written length;
     * the read order matches writeToParcel.
     */
    private Shot(Parcel in) {
        mRGBA     = new float[4];
        mMMatrix  = new float[16];
        mMtemp    = new float[32];
        mVelocity = new Vec2f();
        mPosition = new Vec2f();

        in.readFloatArray(mRGBA);
        in.readFloatArray(mMMatrix);
        in.readFloatArray(mMtemp);
        mActive = in.readInt()==1;
        mVelocity = in.readParcelable(Vec2f.class.getClassLoader());
        mPosition = in.readParcelable(Vec2f.class.getClassLoader());
        mAngle = in.readFloat();
        mTime = in.readInt();
    }

    public Shot(Mesh mesh, GameStats stats) {
        mMMatrix  = new float[16];
        mMtemp    = new float[32];
        mVelocity = new Vec2f();
        mPosition = new Vec2f();

        mMesh         = mesh;
        mActive       = false;
        mStats        = stats;
        mTime         = 0;
    }

    public void set(Vec2f pos, Vec2f vel) {
        mPosition.set(pos.x, pos.y);
        mVelocity.set(vel.x, vel.y);
        // Uses the same -90 heading offset as PlayerShip, so the mesh turns to face its velocity.
        mAngle    = vel.angle()-90.0f;
        mActive   = true;
        mTime     = 0;
    }

    public float[] getColor() { return mRGBA; }

    public void stop() { mActive = false; }

    public void update(long eTime, Vortex vortex) {
        if(mActive) {
            mTime += eTime;
            final float time = ((float)eTime/1000.0f);

            final Vec2f force = vortex.getForce(mPosition);
            if(Float.isNaN(force.x) || Float.isNaN(force.y)) {
                stop();
                mStats.setBulletTime(mTime);
                mStats.bulletsLost++;
            } else {
                // The force is scaled by time * 4, four times what PlayerShip.move applies: at
                // eTime 20 that is 0.08.
                mVelocity.addScaled(force, time*4.0f);
                mAngle     = mVelocity.angle()-90.0f;
                mPosition.addScaled(mVelocity, time);
            }

            Matrix.setIdentityM(mMtemp, 0);
            Matrix.translateM(mMtemp, 0, mPosition.x, mPosition.y, 0.0f);
            Matrix.setRotateM(mMtemp, 16, mAngle, 0.0f, 0.0f, 1.0f);
            // Translation (offset 0) times rotation (offset 16) gives a rotate-then-place model
            // matrix.
            Matrix.multiplyMM(mMMatrix, 0, mMtemp, 0, mMtemp, 16);
        }
    }

    public void draw() {
        if(mActive) {
            mMesh.setColor(mRGBA);
            mMesh.draw(mMMatrix);
        }
    }

    @Override
    public Vec2f getCenter() {
        return mPosition;
    }

    @Override
    public float getRadius() {
        // Fixed collision radius for every shot.
        return 0.04f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloatArray(mRGBA);
        out.writeFloatArray(mMMatrix);
        out.writeFloatArray(mMtemp);
        out.writeInt(mActive ? 1 : 0);
        out.writeParcelable(mVelocity, 0);
        out.writeParcelable(mPosition, 0);
        out.writeFloat(mAngle);
        out.writeInt(mTime);
    }

    public static final Parcelable.Creator<Shot> CREATOR
    = new Parcelable.Creator<Shot>() {
        public Shot createFromParcel(Parcel in) {
            return new Shot(in);
        }

        public Shot[] newArray(int size) {
            return new Shot[size];
        }
    };

    public void restore(Mesh mesh, GameStats stats) {
        mMesh = mesh;
        mStats = stats;
    }
}
