/*
 * A large enemy that carries three orbiting balls. It drifts by choosing a new random acceleration
 * heading each second, and after the base class moves it, moveBalls places each ball on a circle
 * around its new position, 120 degrees apart. Surface creation, update, scaling, alpha, animation,
 * drawing, explosion and restore are handled by the body first and then forwarded to the three
 * balls, while hit checks test the balls before the body. The parcel form writes the ball array
 * and the spin timers after the base state, and the private constructor reads them back in that
 * same order.
 */
package com.torbetor.wormholegame.enemies;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.geometry.FastMath;
import com.torbetor.wormholegame.geometry.Rectangle;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.player.Shot;

/**
 * Spinner enemy, a big enemy that holds 3 little balls spinning
 * around it.
 *
 */
public class SpinnerEnemy extends BasicEnemy {

    public static final float[] SPINNER_COLOR = { 1, 0, 1, 1 };

    /**
     * A homogeneous origin point; multiplying it by the spin matrix gives only the matrix's
     * translation, which is where a ball ends up.
     */
    private static final float[] ZERO_VECTOR = {0, 0, 0, 1};

    public static final Creator<SpinnerEnemy> CREATOR
            = new Creator<SpinnerEnemy>() {
        public SpinnerEnemy createFromParcel(Parcel in) {
            return new SpinnerEnemy(in);
        }

        public SpinnerEnemy[] newArray(int size) {
            return new SpinnerEnemy[size];
        }
    };

    /**
     * The balls of this spinner enemy.
     */
    private SpinnerBall[] mBalls = new SpinnerBall[3];

    /**
     * The matrix used for spinning the balls.
     */
    private float[] mMatrix = new float[16];

    /**
     * The transformed position of a ball.
     */
    private float[] mPoint = new float[4];

    /**
     * The time since the last change of direction.
     */
    private long mTime = 0;

    /**
     * The angle of the spin.
     */
    private float mSpinAngle = 0;

    /**
     * The time of the spin.
     */
    private long mSpinTime;


    private SpinnerEnemy(Parcel in) {
        super(in);
        // Reads the ball array first and then mTime, mSpinTime and mSpinAngle, matching the order
        // writeToParcel uses; writeToParcel stores the three-element mBalls, so every slot is
        // refilled.
        Parcelable[] p = in.readParcelableArray(ShielderEnemy.class.getClassLoader());
        for (int i = 0; i < p.length; i++) {
            mBalls[i] = (SpinnerBall) p[i];
        }
        mTime = in.readLong();
        mSpinTime = in.readLong();
        mSpinAngle = in.readFloat();
    }

    public SpinnerEnemy(Vec2f pos, Enemies enemies, boolean wormhole,
                        Vortex vortex, Rectangle bounds, Explosion explosionEffect, boolean fromOpponent) {
        super(pos, enemies, wormhole, vortex, bounds, explosionEffect, fromOpponent);

        for (int i = 0; i < 3; i++) {
            mBalls[i] = new SpinnerBall(pos, enemies, wormhole,
                    vortex, bounds, explosionEffect, fromOpponent);
        }
        // A random start within the 0 to 6000 ms spin cycle, so spinners created together do not
        // swell and shrink in step.
        mSpinTime = (long) (Math.random() * 6000);

        mLife = 7;
        mSize = 0.07f;
    }

    @Override
    protected void initalize() {
        TYPE = Enemies.EnemyType.SPINNER;
        POINT_VALUE = 300;
        mRGBA = SPINNER_COLOR;
    }

    @Override
    public void onSurfaceCreated() {
        mMesh.setTexture(Sheet.SPINNER_BODY_ID);
        for (SpinnerBall sb : mBalls) {
            sb.onSurfaceCreated();
        }
    }

    @Override
    public void explode() {
        super.explode();
        for (SpinnerBall sb : mBalls) {
            sb.explode();
        }
    }

    @Override
    public boolean checkHit(Shot shot) {
        for (SpinnerBall sb : mBalls) {
            if (sb.checkHit(shot)) return true;
        }
        return super.checkHit(shot);
    }

    @Override
    public boolean checkHit(PlayerShip player) {
        for (SpinnerBall sb : mBalls) {
            if (sb.checkHit(player)) return true;
        }
        return super.checkHit(player);
    }

    @Override
    protected void motiveForce(long millis) {
        // Elapsed seconds, used to integrate acceleration into velocity.
        float s = millis / 1000f;

        mTime += millis;
        // Once more than a second has built up, a random heading with magnitude 3 is chosen and
        // the remainder is kept: mTime 1030 becomes 30, so the next change comes about 970 ms
        // later.
        if (mTime > 1000) {
            mAcceleration.setAngMag((float) Math.random() * 360, 3.0f);
            mTime = mTime % 1000;
        }

        mVelocity.addScaled(mAcceleration, s);

        // Alpha swings between 0.6 and 1.0 with a 1.5 second period of mTotalTime.
        mMesh.setAlpha(0.8f + FastMath.dcos(mTotalTime / 1500f * 360) * 0.2f);
    }

    /**
     * Moves the small balls around the spinner.
     *
     * @param millis The elapsed time in milliseconds since the last update.
     */
    private void moveBalls(long millis) {
        mSpinTime += millis;
        float spinLength = 0.12f;

        // For the first 3000 ms of each 6000 ms cycle, unless stopped, the radius swells by a
        // half-sine bump: at mSpinTime 1500 it is 0.12 + 0.2 = 0.32, and it falls back to 0.12 by
        // 3000 ms. It stays at 0.12 for the rest of the cycle.
        if (mSpinTime < 3000 && !mStopped) {
            spinLength += FastMath.dsin(mSpinTime / 3000f * 180) * 0.2f;
        }
        if (mSpinTime > 6000) {
            mSpinTime = 0;
        }

        // Turning speed is inversely proportional to the radius, because a full turn takes 4000 *
        // radius ms: 480 ms at 0.12 and 1280 ms at 0.32.
        mSpinAngle += (millis / (4000.0f * spinLength)) * 360.0f;

        // The fixed scale is applied only after the angle update, so it changes the orbit size but
        // not the turning speed.
        spinLength = spinLength * mFixedScale.x;

        for (int i = 0; i < 3; i++) {
            // The matrix translates to the body, rotates about z by this ball's angle, then steps
            // out along y by the radius; applied to the origin, this gives the position plus the
            // radius times a rotated unit y vector.
            Matrix.setIdentityM(mMatrix, 0);
            Matrix.translateM(mMatrix, 0, mPosition.x, mPosition.y, 0);
            Matrix.rotateM(mMatrix, 0, mSpinAngle + i * 120.0f, 0, 0, 1);
            Matrix.translateM(mMatrix, 0, 0, spinLength, 0);

            Matrix.multiplyMV(mPoint, 0, mMatrix, 0, ZERO_VECTOR, 0);
            mBalls[i].setPosition(mPoint[0], mPoint[1]);
        }
    }

    @Override
    protected void move(long millis) {
        // The body moves first so that the balls are placed around its new position.
        super.move(millis);
        moveBalls(millis);
    }

    @Override
    public void update(long millis) {
        super.update(millis);
        for (SpinnerBall sb : mBalls) {
            sb.update(millis);
        }
    }

    @Override
    public void setFixedScale(float percentage) {
        super.setFixedScale(percentage);
        for (SpinnerBall sb : mBalls) {
            sb.setFixedScale(percentage);
        }
    }

    @Override
    public void setFixedAlpha(float alpha) {
        super.setFixedAlpha(alpha);
        for (SpinnerBall sb : mBalls) {
            sb.setFixedAlpha(alpha);
        }
    }

    @Override
    public void animate(long millis) {
        super.animate(millis);
        for (SpinnerBall sb : mBalls) {
            sb.animate(millis);
        }
    }

    @Override
    public void draw() {
        super.draw();
        for (SpinnerBall sb : mBalls) {
            sb.draw();
        }
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The write order must match the parcel constructor: balls, mTime, mSpinTime, mSpinAngle.
        out.writeParcelableArray(mBalls, 0);
        out.writeLong(mTime);
        out.writeLong(mSpinTime);
        out.writeFloat(mSpinAngle);
    }


    @Override
    public void restore(Enemies enemies, Vortex vortex, Rectangle bounds, Explosion explosionEffect) {
        // Each ball receives the same shared references as the body.
        super.restore(enemies, vortex, bounds, explosionEffect);
        for (SpinnerBall sb : mBalls) {
            sb.restore(enemies, vortex, bounds, explosionEffect);
        }
    }
}
