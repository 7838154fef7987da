/*
 * A small enemy pulled toward the center of a followed circle, while a random wander vector,
 * replaced every half second, is added to its velocity; it also spins at a constant rate. The
 * followed circle is not written to the parcel, so after unparcelling, the five-argument restore
 * has to supply it before motiveForce runs, because motiveForce reads its center on every call.
 */
package com.torbetor.wormholegame.enemies;

import android.os.Parcel;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;

/**
 * Swarm enemy that gets attracted to the center of the followed circle.
 */
public class SwarmEnemy extends BasicEnemy {

    public static final float[] SWARM_COLOR = { 0, 0.3137f, 1, 1 };

    public static final Creator<SwarmEnemy> CREATOR
            = new Creator<SwarmEnemy>() {
        public SwarmEnemy createFromParcel(Parcel in) {
            return new SwarmEnemy(in);
        }

        public SwarmEnemy[] newArray(int size) {
            return new SwarmEnemy[size];
        }
    };

    /**
     * The time spent on the current path.
     */
    private long mTime;

    /**
     * Current wandering path.
     */
    private Vec2f mWander = new Vec2f();

    /**
     * The circle to follow.
     */
    private Circle mFollow;

    private SwarmEnemy(Parcel in) {
        super(in);
        mWander = in.readParcelable(Vec2f.class.getClassLoader());
        mTime = in.readLong();
    }

    public SwarmEnemy(Vec2f pos, Enemies enemies, boolean wormhole, Vortex vortex,
                      Rectangle bounds, Circle followBounds, Explosion explosionEffect, boolean fromOpponent) {
        super(pos, enemies, wormhole, vortex, bounds, explosionEffect, fromOpponent);

        mFollow = followBounds;

        mLife = 2;
        mSize = 0.04f;
        mScale.set(0.75f, 0.75f);
        // Starts on a random heading at speed 2, and copies that vector as the first wander push.
        mVelocity.setAngMag((float) Math.random() * 360, 2);
        mWander.set(mVelocity);
        mTime = 0;
    }

    @Override
    protected void initalize() {
        TYPE = Enemies.EnemyType.SWARM;
        POINT_VALUE = 25;
        mRGBA = SWARM_COLOR;
    }

    @Override
    public void onSurfaceCreated() {
        mMesh.setTexture(Sheet.SWARM_ENEMY_ID);
    }

    @Override
    protected void motiveForce(long millis) {
        mTime += millis;
        float s = millis / 1000.0f;

        Vec2f f = mFollow.getCenter();
        // Acceleration points from this enemy to the circle center with a fixed magnitude of 2.5,
        // whatever the distance.
        mAcceleration.set(f.x - mPosition.x, f.y - mPosition.y);
        mAcceleration.setLength(2.5f);

        mVelocity.addScaled(mAcceleration, s);

        // Every 500 ms a new random wander direction of magnitude 3 is chosen, and the remainder
        // of mTime is kept.
        if (mTime > 500) {
            mWander.setAngMag((float) Math.random() * 360, 3);
            mTime = mTime % 500;
        }

        // The wander vector is added on every frame, not only when it changes, so between changes
        // it acts as a steady push.
        mVelocity.addScaled(mWander, s);
        // One full rotation per 750 ms of total time.
        mAngle = mTotalTime / 750.0f * 360;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The order must match the parcel constructor: wander first, then time.
        out.writeParcelable(mWander, 0);
        out.writeLong(mTime);
    }

    /**
     * An overload that also rebinds the followed circle, which the parcel does not hold.
     */
    public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Circle followBounds,
                        Explosion explosionEffect) {
        super.restore(enemies, vortex, bounds, explosionEffect);
        mFollow = followBounds;
    }
}
