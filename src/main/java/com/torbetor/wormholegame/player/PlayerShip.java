/*
 * Simulates and draws the player's ship in a play area pulled by a vortex, and tracks its lives.
 * update either runs the physics path (move, keepInside, updateMatrix, thrust) or a death timer
 * that holds the ship, blinks it and then respawns it; update also ages the shield. draw renders
 * the thrust, ship, shield and lives HUD from the matrices that update built. Enemy hits and a NaN
 * vortex force both end in die, which notifies the PlayerListener. After unparceling, restore must
 * run before update or draw.
 */
package com.torbetor.wormholegame.player;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.R;
import com.torbetor.wormholegame.achievements.GameStats;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.enemies.Enemies;
import com.torbetor.wormholegame.geometry.Circle;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.menu.Hangar;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class PlayerShip implements Circle, Parcelable, Drawable {
    /**
     * A homogeneous point one unit along local negative y; updateMatrix transforms it into each
     * thrust endpoint.
     */
    private final static float[] POINT = { 0.0f, -1.0f, 0.0f, 1.0f };

    private Mesh mMesh;
    private Mesh mShield;

    private Ship mShip;

    private float mMMatrix[];
    /**
     * Two 4x4 matrices side by side: a translation at offset 0 and a rotation at offset 16.
     */
    private float mMtemp[];

    private float mThrustStart[];
    private float mThrustEnd[];

    private Thrust mThrust;

    private float mRGBA[];

    private Vec2f mPosition;
    private Vec2f mVelocity;
    private Vec2f mAcceleration;
    private Vec2f mFriction;
    private Vec2f mSpawnPos;

    private float mAngle;

    /**
     * Milliseconds since the last death; update uses it to choose between holding, blinking and
     * respawning.
     */
    private long mTimeDeath;
    private boolean mShielded;
    private boolean mDead;
    private boolean mDrawShip;
    private long mShieldTime;
    private int mLives;

    private GameStats mStats;
    private Rectangle mBounds;
    private Vortex mVortex;
    private PlayerListener mEventListener;

    private float[] mShieldMatrix;
    private float[][] mLifeMatrix;
    private PreparedText mLifeText;

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and allocates the arrays first
     * because readFloatArray fills an existing array of the written length. The listener, vortex,
     * bounds, stats, meshes and ship are not parceled.
     */
    private PlayerShip(Parcel in) {
        mMMatrix = new float[16];
        mMtemp = new float[32];
        mThrustStart = new float[4];
        mThrustEnd = new float[4];

        mRGBA = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };

        mShieldMatrix = new float[16];
        mLifeMatrix = new float[3][16];
        mLifeText = new PreparedText(1, 10);

        mPosition = new Vec2f();
        mVelocity = new Vec2f();
        mAcceleration = new Vec2f();
        mFriction = new Vec2f();
        mSpawnPos = new Vec2f();

        mDrawShip = true;

        mThrust = in.readParcelable(Thrust.class.getClassLoader());

        in.readFloatArray(mMMatrix);
        in.readFloatArray(mMtemp);

        in.readFloatArray(mThrustStart);
        in.readFloatArray(mThrustEnd);

        in.readFloatArray(mRGBA);

        mPosition = in.readParcelable(Vec2f.class.getClassLoader());
        mVelocity = in.readParcelable(Vec2f.class.getClassLoader());
        mAcceleration = in.readParcelable(Vec2f.class.getClassLoader());
        mFriction = in.readParcelable(Vec2f.class.getClassLoader());

        mAngle = in.readFloat();

        mTimeDeath = in.readLong();
        mDead = in.readInt() == 1;
        mLives = in.readInt();

        mSpawnPos = in.readParcelable(Vec2f.class.getClassLoader());

        mShielded = in.readInt() == 1;
        mShieldTime = in.readLong();

        mDrawShip = in.readInt() == 1;
    }

    /**
     * initalize runs while mLives is still 0, so it prepares no count text; reset then gives 3
     * lives at the origin.
     */
    public PlayerShip(PlayerListener listener, Vortex vortex, Rectangle bounds, GameStats stats) {
        mMMatrix = new float[16];
        mMtemp = new float[32];
        mThrustStart = new float[4];
        mThrustEnd = new float[4];

        mRGBA = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };

        mShieldMatrix = new float[16];
        mLifeMatrix = new float[3][16];
        mLifeText = new PreparedText(1, 10);

        mPosition = new Vec2f();
        mVelocity = new Vec2f();
        mAcceleration = new Vec2f();
        mFriction = new Vec2f();
        mSpawnPos = new Vec2f();

        mDrawShip = true;

        mVortex = vortex;
        mBounds = bounds;
        mStats  = stats;

        mThrust = new Thrust();

        mEventListener = listener;

        initalize();
        reset();
    }

    public void updateShip() {

        // A stored name that matches no constant makes valueOf throw IllegalArgumentException;
        // BASIC_SHIP is used when the preference is absent.
        Hangar.ShipTypes ship = Hangar.ShipTypes.valueOf(Prefs.get().getString(Prefs.SHIP, Hangar.ShipTypes.BASIC_SHIP.toString()));

        switch(ship) {

        case BASIC_SHIP:
            mShip = new BasicShip();
            break;

        case FAST_SHIP:
            mShip = new FastShip();
            break;

        case SLOW_SHIP:
            mShip = new SlowShip();
            break;
        }

        // Needs mMesh to exist, which is why initalize creates it first.
        mMesh.setTexture(mShip.getTexture());
    }

    public int getTexture() {
        return mShip.getTexture();
    }

    public Ship getShip() {
        return mShip;
    }

    private void initalize() {
        mMesh  = new Mesh();
        mMesh.setColor(mRGBA);

        updateShip();

        mShield = new Mesh();

        for(int i=0;i<3;i++) {
            Matrix.setIdentityM(mLifeMatrix[i],0);
            // Icons sit at x = -0.15, 0 and 0.15 on y = 0.9, each scaled to 0.11.
            Matrix.translateM(mLifeMatrix[i], 0, -0.15f+(0.15f * i), 0.9f, 0);
            Matrix.scaleM(mLifeMatrix[i], 0, 0.11f, 0.11f, 1.0f);
        }

        if(mLives > 3)
            Text.prepare(mLifeText, "x " + mLives, 0.4f, 0.0f, 0.9f, Text.Alignment.LEFT, false);
    }

    @Override
    public void setScreenSize(int height, float ratio) {}

    @Override
    public void onSurfaceCreated() {
        // The shield texture is set only here, each time a surface is created.
        updateShip();
        mShield.setTexture(Sheet.SHIELD_ID);
    }

    public void reset() {
        mPosition.set(0.0f, 0.0f);
        mVelocity.set(0.0f, 0.0f);
        mAcceleration.set(0.0f, 0.0f);
        mAngle = 0.0f;
        mThrust.reset();
        mDead = false;
        mDrawShip = true;
        mLives = 3;
        mShielded = false;
    }

    /**
     * Enters the death timer at 1000 ms with 0 spare lives. The next update therefore goes
     * straight to blinking at the spawn point, and the spawn callback follows after about 2000 ms
     * more.
     */
    public void revive() {
        mThrust.reset();
        mDead        = true;
        mDrawShip    = false;
        mTimeDeath   = 1000;
        mShielded    = false;
        mLives       = 0;
        mPosition.set(mSpawnPos);
    }

    public boolean isShielded() { return mShielded; }

    public boolean isDead() { return mDead; }

    public void shield() {
        mShielded = true;
        mShieldTime = 0;
    }

    /**
     * A unit input (0.6, 0.8) becomes acceleration (3, 4), of length 5.
     */
    public void applyForce(float dX, float dY) {
        mAcceleration.set(dX, dY);
        mAcceleration.scale(5.0f);
    }

    /**
     * Draws points uniformly in a box centred on the origin, (right bound * 2 - 1) wide and (upper
     * bound * 2 - 1) tall, until one lies at least 2.0 from the vortex centre; with a right bound
     * of 1.5, x falls in [-1, 1).
     */
    private void generatePosition(Vec2f pos) {
        float dX = (mBounds.getRightBounds()*2.0f)-1.0f;
        float dY = (mBounds.getUpperBounds()*2.0f)-1.0f;
        do {
            pos.x = (float) ((Math.random()-0.5) * dX);
            pos.y = (float) ((Math.random()-0.5) * dY);
        } while(pos.distance(mVortex.getCenter()) < 2.0f);
    }

    public void addLife() {
        mLives++;
        if(mLives > 3)
            Text.prepare(mLifeText, "x " + mLives, 0.4f, 0.0f, 0.9f, Text.Alignment.LEFT, false);
    }

    /**
     * From 0 spare lives a hit gives -1 and onPlayerKilled; otherwise it calls onPlayerHit.
     * spawnNew picks a random spot away from the vortex, otherwise the ship respawns where it
     * died.
     */
    private void die(boolean spawnNew) {
        mLives--;
        if(mLives < 0) {
            mEventListener.onPlayerKilled();
        } else {
            if(mLives > 3)
                Text.prepare(mLifeText, "x " + mLives, 0.4f, 0.0f, 0.9f, Text.Alignment.LEFT, false);

            mEventListener.onPlayerHit();
        }

        if(spawnNew) {
            generatePosition(mSpawnPos);
        } else {
            mSpawnPos.set(mPosition);
        }

        mDead        = true;
        mDrawShip    = false;
        mTimeDeath   = 0;
        mShielded    = false;

        mVelocity.set(0.0f, 0.0f);
        mAcceleration.set(0.0f, 0.0f);
        mThrust.reset();
    }

    /**
     * While shielded the hit is ignored entirely, with no stats and no explosion.
     */
    public void hitEnemy(Enemies.EnemyType type, Explosion exp) {
        if(!mShielded) {
            mStats.killedByEnemy(type);
            exp.setHuge(mPosition, mRGBA);
            // Respawn in a new position only if the player overlaps the vortex
            die(Vec2f.distance(mVortex.getCenter(), getCenter()) < mVortex.getRadius() + getRadius());
        }
    }

    /**
     * Works in seconds: with SlowShip (speed 0.75, mass 2) and eTime 16, time is 0.016 and
     * velocity gains acceleration * 0.006.
     */
    private void move(long eTime) {
        final float time = ((float)eTime/1000.0f);

        final float mass       = mShip.getMass();
        final float playerSpeed  = mShip.getSpeed();

        mVelocity.addScaled(mAcceleration, time * playerSpeed / mass);  // Add acceleration to velocity vector

        // Apply friction to dampen velocity vector
        mFriction.set(mVelocity);
        // Friction opposes the velocity with length time / mass, 0.008 here. With no input and a
        // speed of at most 2 * time (0.032), velocity is zeroed instead.
        mFriction.setLength(-1.0f * time / mass);

        // If acceleration is zero and the player is slow, snap the player to a stop
        if((!mAcceleration.equals(0.0f, 0.0f))||(mVelocity.length() > 2.0f*time)) mVelocity.add(mFriction);
        else                                                               mVelocity.set(0.0f, 0.0f);

        // Apply drag
        mFriction.set(mVelocity);
        // Drag keeps 1 - 2.5 * 0.016 / 2 = 98% of the velocity.
        mFriction.scale(-2.5f*time / mass);
        mVelocity.add(mFriction);

        // A NaN component counts as a wormhole death, and die(true) moves the spawn point away
        // from the vortex.
        final Vec2f force = mVortex.getForce(mPosition.x, mPosition.y);
        if(Float.isNaN(force.x) || Float.isNaN(force.y)) {
            mStats.killedByWormhole();
            die(true);
        } else {
            mVelocity.addScaled(force, time);
            mPosition.addScaled(mVelocity, time);
        }
    }

    /**
     * Each pass translates to the position and then rotates. Rotations of heading -/+ thrust
     * angle, scaled by thrust distance, carry POINT to the two thrust endpoints; for SlowShip
     * these lie 0.1 out, 30 degrees either side of straight behind.
     */
    private void updateMatrix() {
        Matrix.setIdentityM(mMtemp, 0);
        Matrix.translateM(mMtemp, 0, mPosition.x, mPosition.y, 0.0f);
        Matrix.setRotateM(mMtemp, 16, mAngle-mShip.getThrustAngle(), 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mMMatrix, 0, mMtemp, 0, mMtemp, 16);

        final float scale = mShip.getThrustDistance();

        Matrix.scaleM(mMMatrix, 0, scale, scale, 1.0f);

        Matrix.multiplyMV(mThrustStart, 0, mMMatrix, 0, POINT, 0);

        Matrix.setIdentityM(mMtemp, 0);
        Matrix.translateM(mMtemp, 0, mPosition.x, mPosition.y, 0.0f);
        Matrix.setRotateM(mMtemp, 16, mAngle+mShip.getThrustAngle(), 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mMMatrix, 0, mMtemp, 0, mMtemp, 16);
        Matrix.scaleM(mMMatrix, 0, scale, scale, 1.0f);

        Matrix.multiplyMV(mThrustEnd, 0, mMMatrix, 0, POINT, 0);

        Matrix.setIdentityM(mMtemp, 0);
        Matrix.translateM(mMtemp, 0, mPosition.x, mPosition.y, 0.0f);
        Matrix.setRotateM(mMtemp, 16, mAngle, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(mMMatrix, 0, mMtemp, 0, mMtemp, 16);
        // This heading-only pass must come last because the thrust passes reuse mMMatrix; 0.22
        // sets the ship's drawn size.
        Matrix.scaleM(mMMatrix, 0, 0.22f, 0.22f, 1.0f);
    }

    private void updatePosition(long eTime) {
        move(eTime);
        keepInside(eTime);

        mStats.totalSpeed += mVelocity.length()*eTime;
        // The heading changes only while there is input, so the ship keeps its last facing after
        // release.
        if((mAcceleration.x != 0.0f) || (mAcceleration.y != 0.0f)) mAngle = mAcceleration.angle()-90.0f;
        updateMatrix();


        mThrust.setPoints(mThrustStart[0], mThrustStart[1], mThrustEnd[0], mThrustEnd[1]);
        // Acceleration of length 5 gives a thrust velocity of about 1.67.
        mThrust.setVelocity(mAcceleration.length() / 3.0f);
        mThrust.update(eTime);
    }

    /**
     * While dead with lives left, the ship is hidden at the spawn point up to 1000 ms, then blinks
     * and moves, and respawns after 3000 ms. With no lives left it stays hidden, and onPlayerSpawn
     * fires after 2000 ms.
     */
    public void update(long eTime) {
        if(!mDead) {
            updatePosition(eTime);
        } else {
            mTimeDeath += eTime;
            long timeToWait;
            if(mLives >= 0) {
                if(mTimeDeath > 1000) {
                    // Visible in the first 250 ms of each 500 ms: shown at 1100 ms, hidden at 1300
                    // ms.
                    mDrawShip = (mTimeDeath % 500) < 250;
                    updatePosition(eTime);
                } else
                    mPosition.set(mSpawnPos);

                timeToWait = 3000;
            } else
                timeToWait = 2000;

            // Respawn once the death timeout has passed
            if(mTimeDeath > timeToWait) {
                mDead     = false;
                mDrawShip = true;
                mEventListener.onPlayerSpawn();
            }
        }

        // The shield lasts 15000 ms from shield(); this timer keeps running while unshielded.
        mShieldTime += eTime;

        if(mShieldTime > 15000)
            mShielded = false;

        if(mShielded) {
            float alpha = (float)Math.random()*0.5f + 0.5f;

            // Alpha flickers between 0.5 and 1.0 and loses up to 0.75 over the last 2000 ms; at
            // 14000 ms it loses 0.375.
            if(mShieldTime > 13000)
                alpha -= ((float) (mShieldTime - 13000) / 2000) * 0.75f;

            mShield.setAlpha(alpha);

            float size = mShip.getShieldSize();

            float sx = size + ((float)Math.random() - 0.5f)*0.1f;
            float sy = size + ((float)Math.random() - 0.5f)*0.1f;

            // Copies the ship's already 0.22-scaled matrix, so the shield's scale is 0.22 * size
            // with up to 0.05 of jitter per axis; for SlowShip that is about 1.25.
            System.arraycopy(mMMatrix, 0, mShieldMatrix, 0, 16);
            Matrix.scaleM(mShieldMatrix, 0, sx, sy, 1.0f);
        }
    }

    public void draw() {
        if(mDrawShip) mThrust.draw();

        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);

        if(mDrawShip) {
            mMesh.draw(mMMatrix);

            if(mShielded)
                mShield.draw(mShieldMatrix);
        }

        // The HUD draws with the orthographic matrix and distortions off; both are restored
        // afterwards for later draws.
        GraphicsEngine.setOrthoMatrix();
        GraphicsEngine.disableDistortions();

        // Three or fewer lives show as that many icons, and none when negative; above three, one
        // icon plus text such as "x 5".
        if(mLives <= 3) {
            for(int i=0;i<mLives;i++)
                mMesh.draw(mLifeMatrix[i]);
        } else {
            mMesh.draw(mLifeMatrix[0]);
            Text.draw(mLifeText);
        }

        GraphicsEngine.enableDistortions();
        GraphicsEngine.setProjMatrix();
    }

    /**
     * Keeps the player within the boundaries of the screen.
     */
    public void keepInside(long eTime) {
        // Clamps the centre one radius inside each edge and zeroes the velocity toward that edge.
        // An x clamp sets corner and a y clamp sets wall; both together add to cornerTime, one
        // alone to wallTime.
        boolean corner = false;
        boolean wall = false;

        final float rad = getRadius();

        if(mPosition.x <= mBounds.getLeftBounds()+rad) {
            mPosition.x   = (mBounds.getLeftBounds()+rad);
            mVelocity.x   = 0.0f;
            corner = true;
        } else if(mPosition.x >= mBounds.getRightBounds()-rad) {
            mPosition.x   = (mBounds.getRightBounds()-rad);
            mVelocity.x   = 0.0f;
            corner = true;
        }

        if(mPosition.y <= mBounds.getLowerBounds()+rad) {
            mPosition.y   = (mBounds.getLowerBounds()+rad);
            mVelocity.y   = 0.0f;
            wall = true;
        } else if(mPosition.y >= mBounds.getUpperBounds()-rad) {
            mPosition.y   = (mBounds.getUpperBounds()-rad);
            mVelocity.y   = 0.0f;
            wall = true;
        }

        if(corner   && wall) mStats.cornerTime += eTime;
        else if(corner || wall) mStats.wallTime   += eTime;
    }

    @Override
    public Vec2f getCenter() {
        return mPosition;
    }

    @Override
    public float getRadius() {
        return mShip.getSize();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order must match the Parcel constructor field for field.
        out.writeParcelable(mThrust, 0);

        out.writeFloatArray(mMMatrix);
        out.writeFloatArray(mMtemp);

        out.writeFloatArray(mThrustStart);
        out.writeFloatArray(mThrustEnd);

        out.writeFloatArray(mRGBA);

        out.writeParcelable(mPosition, 0);
        out.writeParcelable(mVelocity, 0);
        out.writeParcelable(mAcceleration, 0);
        out.writeParcelable(mFriction, 0);

        out.writeFloat(mAngle);

        out.writeLong(mTimeDeath);
        out.writeInt(mDead ? 1 : 0);
        out.writeInt(mLives);

        out.writeParcelable(mSpawnPos, 0);

        out.writeInt(mShielded ? 1 : 0);
        out.writeLong(mShieldTime);

        out.writeInt(mDrawShip ? 1 : 0);
    }

    public static final Parcelable.Creator<PlayerShip> CREATOR
    = new Parcelable.Creator<PlayerShip>() {
        public PlayerShip createFromParcel(Parcel in) {
            return new PlayerShip(in);
        }

        public PlayerShip[] newArray(int size) {
            return new PlayerShip[size];
        }
    };

    /**
     * Required after createFromParcel: reattaches what the parcel omits and rebuilds the meshes
     * and ship from the current preference.
     */
    public void restore(PlayerListener listener, Vortex vortex, Rectangle bounds, GameStats stats) {
        mVortex = vortex;
        mBounds = bounds;
        mEventListener = listener;
        mStats  = stats;

        initalize();
    }
}
