/*
 * A large enemy that drifts along a gradually bending path and fades in and out, drawing a
 * separate center mesh over its body while active. The center mesh is not parcelled: the parcel
 * constructor leaves it unset and restore creates a fresh one. A restored enemy therefore needs
 * restore before animate or draw touch the mesh, and onSurfaceCreated to give the mesh its
 * texture.
 */
package com.torbetor.wormholegame.enemies;

import android.os.Parcel;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.FastMath;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;

/**
 * The vanisher enemy that wanders around while fading in and out.
 */
public class VanisherEnemy extends BasicEnemy {
    public static final float[] VANISHER_COLOR = { 1, 1, 0, 1 };

    public static final Creator<VanisherEnemy> CREATOR
            = new Creator<VanisherEnemy>() {
        public VanisherEnemy createFromParcel(Parcel in) {
            return new VanisherEnemy(in);
        }

        public VanisherEnemy[] newArray(int size) {
            return new VanisherEnemy[size];
        }
    };

    /**
     * The center of this enemy
     */
    private Mesh mCenter;

    /**
     * The time since the wandering path last changed.
     */
    private long mTime = 0;

    private VanisherEnemy(Parcel in) {
        super(in);
        mTime = in.readLong();
    }

    public VanisherEnemy(Vec2f pos, Enemies enemies, boolean wormhole, Vortex vortex, Rectangle bounds,
                         Explosion explosionEffect, boolean fromOpponent) {
        super(pos, enemies, wormhole, vortex, bounds, explosionEffect, fromOpponent);

        mLife = 8;
        mSize = 0.10f;

        mCenter = new Mesh();
    }

    @Override
    protected void initalize() {
        TYPE = Enemies.EnemyType.VANISHER;
        POINT_VALUE = 200;
        mRGBA = VANISHER_COLOR;
    }

    @Override
    public void onSurfaceCreated() {
        mMesh.setTexture(Sheet.VANISH_ENEMY_ID);
        mCenter.setTexture(Sheet.VANISHER_CENTER_ID);
    }

    @Override
    protected void motiveForce(long millis) {
        float s = millis / 1000.0f;
        mTime += millis;
        if (mTime > 500) {
            // Every 500 ms the heading turns by a random amount between -45 and +45 degrees from
            // the current acceleration angle, with magnitude 3, so the path curves instead of
            // jumping to an arbitrary direction.
            mAcceleration.setAngMag((float) Math.random() * 90 - 45 + mAcceleration.angle(), 3);
            mTime = mTime % 500;
        }

        mVelocity.addScaled(mAcceleration, s);

        // One full rotation per second of total time.
        mAngle = mTotalTime / 1000.0f * 360;
        // Body alpha swings between 0 and 1 with a 1.5 second period, which produces the fading;
        // the center mesh does not follow this value.
        mMesh.setAlpha(0.5f + FastMath.dcos(mTotalTime / 1500.0f * 360) * 0.5f);
    }

    @Override
    public void animate(long millis) {
        super.animate(millis);
        // The center mesh takes only the fixed alpha, so it stays visible while the body fades.
        mCenter.setAlpha(mFixedAlpha);
    }

    @Override
    public void draw() {
        super.draw();
        // The center is drawn only while active, with the same mMMatrix as the body.
        if (mActive) {
            mCenter.draw(mMMatrix);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(mTime);
    }

    @Override
    public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Explosion explosionEffect) {
        super.restore(enemies, vortex, bounds, explosionEffect);
        mCenter = new Mesh();
    }
}
