/*
 * One segment of a worm, built as a singly linked chain: each segment steers toward the link it
 * follows and owns the segment behind it. It creates that segment recursively and forwards update,
 * draw, explode, hit checks and restore to it. When a segment dies it splices itself out by
 * joining its follower to its own leader, while headDied walks the chain from front to back,
 * killing and exploding every segment. Only the trailing chain is parcelled, so restore must give
 * each segment its leader again.
 */
package com.torbetor.wormholegame.enemies;

import android.os.Parcel;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.player.Shot;

public class WormBody extends BasicEnemy implements WormLink {

    public static final float[] BODY_COLOR = { 0, 1, 1, 1 };


    public static final Creator<WormBody> CREATOR
            = new Creator<WormBody>() {
        public WormBody createFromParcel(Parcel in) {
            return new WormBody(in);
        }

        public WormBody[] newArray(int size) {
            return new WormBody[size];
        }
    };

    /**
     * The following body segment. Can be null.
     */
    private WormBody mBody;

    /**
     * The link this segment follows, either the head or the previous
     * body segment.
     */
    private WormLink mFollow;

    private WormBody(Parcel in) {
        super(in);
        // A flag int marks whether a trailing segment exists; that segment then unparcels its own
        // tail recursively.
        if (in.readInt() == 1) {
            mBody = in.readParcelable(WormBody.class.getClassLoader());
        }
    }

    public WormBody(Vec2f pos, Enemies enemies, boolean wormhole, Vortex vortex, Rectangle bounds, Explosion explosionEffect,
                    WormLink follow, int segments, boolean fromOpponent) {
        super(pos, enemies, wormhole, vortex, bounds, explosionEffect, fromOpponent);

        mFollow = follow;

        // Create the following segments.
        if (segments > 0) {
            // Recursion builds the segments behind this one, each following its creator and
            // starting at the same position, so segments 3 yields this segment plus three more.
            mBody = new WormBody(pos, enemies, wormhole, vortex, bounds, explosionEffect, this, segments - 1, fromOpponent);
        }

        // Segments shrink toward the tail: segments 8 gives scale 0.8, and any segment with fewer
        // than 4 behind it is clamped to 0.4.
        float scale = segments / 10.0f;
        if (scale < 0.4f) scale = 0.4f;

        mLife = 5;
        mSize = 0.07f * scale;
        mScale.set(scale, scale);
        mVelocity.set(0, 0);
    }

    @Override
    protected void initalize() {
        TYPE = Enemies.EnemyType.WORM_BODY;
        POINT_VALUE = 50;
        mRGBA = BODY_COLOR;
        mWormholeTime = -1;
    }

    @Override
    public void onSurfaceCreated() {
        mMesh.setTexture(Sheet.WORM_BODY_ID);
        if (mBody != null) mBody.onSurfaceCreated();
    }

    /**
     * Sets the element this links follows.
     *
     * @param follow The new element.
     */
    public void setFollow(WormLink follow) {
        mFollow = follow;
    }

    @Override
    public void onLinkDeath(WormBody newBody) {
        mBody = newBody;
    }

    @Override
    protected void die(boolean killedByPlayer) {
        super.die(killedByPlayer);
        // Splice: the follower now chases this segment's leader, and the leader now owns the
        // follower, so the chain stays connected without this segment.
        if (mBody != null) {
            mBody.setFollow(mFollow);
        }
        mFollow.onLinkDeath(mBody);
    }

    /**
     * This is invoked to describe that the head of this worm died, and
     * so we need to create explosions and kill off the rest of the body.
     *
     * Need to start at the head and then work our way down the list.
     */
    protected void headDied() {
        // Calls the base die directly, bypassing this class's override, so no relinking happens
        // while the whole chain is killed.
        super.die(true);
        mExplosion.set(mPosition, mRGBA, true, 0.75f);
        if (mBody != null) {
            mBody.headDied();
        }
    }

    @Override
    public void explode() {
        super.explode();
        if (mBody != null) {
            mBody.explode();
        }
    }

    @Override
    protected void motiveForce(long millis) {
        float s = millis / 1000.0f;

        Vec2f toFollow = mFollow.getCenter();
        // Acceleration grows with the gap beyond two sizes, times 30, capped at 6: with size 0.07
        // and distance 0.24, (0.24 - 0.14) * 30 = 3.
        float acc = (mPosition.distance(toFollow) - (mSize * 2)) * 30;
        if (acc > 6) acc = 6;

        mAcceleration.setAngMag(mPosition.angleBetween(toFollow), acc);
        mVelocity.addScaled(mAcceleration, s);
    }


    @Override
    public void update(long millis) {
        super.update(millis);
        if (mBody != null) {
            mBody.update(millis);
        }
    }

    @Override
    public void draw() {
        super.draw();
        if (mBody != null) {
            mBody.draw();
        }
    }

    @Override
    public boolean checkHit(Shot shot) {
        // Check to see if the body was hit.
        if (mBody != null && mBody.checkHit(shot)) return true;
        return super.checkHit(shot);
    }

    @Override
    public boolean checkHit(PlayerShip player) {
        // The tail is checked before this segment, recursively, so the rearmost segment that is
        // hit takes the hit.
        if (mBody != null && mBody.checkHit(player)) return true;
        return super.checkHit(player);
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The flag is written first so that the parcel constructor knows whether to read a tail.
        if (mBody != null) {
            out.writeInt(1);
            out.writeParcelable(mBody, 0);
        } else {
            out.writeInt(0);
        }
    }


    public void restore(Enemies enemies, Vortex vortex, Rectangle bounds,
                        Explosion explosionEffect, WormLink follow) {
        super.restore(enemies, vortex, bounds, explosionEffect);
        mFollow = follow;

        if (mBody != null) {
            // The tail gets this segment as its leader, rebuilding the follow links that the
            // parcel does not store.
            mBody.restore(enemies, vortex, bounds, explosionEffect, this);
        }
    }
}
