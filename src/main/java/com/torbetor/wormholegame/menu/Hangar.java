/*
 * Shows a ship-selection carousel of three ships, each drawn as a textured mesh whose place, depth
 * and fade follow one animated position value. Arrow clicks change mState and the whole-number
 * target mPosition, then refresh the arrows, stat bars, name and description text, and the Select
 * button. Each update eases the shown position toward the target and rebuilds the three model
 * matrices, which draw then uses. A ship needs certain medals to be unlocked; a locked ship is
 * greyed with a lock overlay and cannot be selected. Select stores the chosen type in Prefs and
 * returns through the menu's onBackPressed.
 */
package com.torbetor.wormholegame.menu;

import android.content.Context;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.R;
import com.torbetor.wormholegame.achievements.Medals;
import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.input.GamePad;
import com.torbetor.wormholegame.ui.Arrow;
import com.torbetor.wormholegame.ui.Button;
import com.torbetor.wormholegame.ui.ClickListener;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.StatsBar;
import com.torbetor.wormholegame.ui.Text;

import java.util.ArrayList;

public class Hangar implements Drawable, Touchable, ClickListener {
    private MainMenu mMenu;
    private Context mContext;

    private Arrow mLeftArrow;
    private Arrow mRightArrow;
    private Mesh mFastShip;
    private Mesh mBasicShip;
    private Mesh mSlowShip;
    private Mesh mLock;
    private Button mSelect;
    private StatsBar mSpeedBar;
    private StatsBar mTurningBar;
    private StatsBar mFirePowerBar;

    private PreparedText mTitle = new PreparedText(1, 15);
    private PreparedText mShipName = new PreparedText(1, 20);
    private PreparedText mDescription = new PreparedText(7, 50);

    /**
     * Horizontal offset of the whole screen, added to the x of every element placed here.
     */
    private float mX;
    /**
     * Aspect ratio from setScreenSize; it shifts the ships and the text so they line up on wider
     * or narrower screens.
     */
    private float mRatio;

    /**
     * Each ship's model matrix and fade are rebuilt in update and only read in draw.
     */
    private float[] mFastMatrix = new float[16];
    private float mFastAlpha;
    private float[] mBasicMatrix = new float[16];
    private float mBasicAlpha;
    private float[] mSlowMatrix = new float[16];
    private float mSlowAlpha;

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int SELECT = 2;

    /**
     * Used in getPosition(long) so that both halves of the ease meet at exactly half the distance
     * when t is 0.5.
     */
    private static final float SQRT_HALF = (float) Math.sqrt(0.5);

    /**
     * The different possible ship types
     */
    public enum ShipTypes {
        BASIC_SHIP, FAST_SHIP, SLOW_SHIP
    }

    /**
     * Time since the current slide began, in the same units as eTime.
     */
    private int mTime = 0;
    /**
     * Target carousel index: 0 basic, 1 fast, 2 slow; always whole, so updateArrows can switch on
     * it.
     */
    private float mPosition;
    private float mPrevPosition;
    private boolean mRotating = false;

    private ShipTypes mState;

    public Hangar(Context context, MainMenu menu) {
        mContext = context;
        mMenu = menu;

        mLeftArrow = new Arrow(false);
        mRightArrow = new Arrow(true);

        mLeftArrow.setListener(this, LEFT);
        mRightArrow.setListener(this, RIGHT);

        mFastShip = new Mesh();
        mBasicShip = new Mesh();
        mSlowShip = new Mesh();
        mLock = new Mesh();
        mSelect = new Button();
        mSelect.setSize(0.2f);
        mSelect.setPosition(-0.35f, 0);
        mSelect.setClickListener(this, SELECT);
        mSelect.setText("Select");

        mSpeedBar = new StatsBar("Speed");
        mTurningBar = new StatsBar("Turning");
        mFirePowerBar = new StatsBar("Fire Power");

        mSpeedBar.setValue(0.5f);
        mTurningBar.setValue(0.5f);
        mFirePowerBar.setValue(0.5f);

        // The stored string must be a ShipTypes constant name, because valueOf throws
        // IllegalArgumentException otherwise; SELECT writes it with toString, which gives that
        // name.
        mState = ShipTypes.valueOf(Prefs.get().getString(Prefs.SHIP, ShipTypes.BASIC_SHIP.toString()));
        // Starts at the saved ship's index with mRotating false, so the first frame shows it
        // without sliding.
        mPosition = getPosition();

        // The text is not prepared here because its layout needs mX and mRatio, which setX and
        // setScreenSize supply later.
        updateArrows();
        updateStats();
    }

    /**
     * Update the stats.
     */
    private void updateStats() {
        // The fast and slow ships trade off against each other: 1.0/1.0/0.2 against 0.2/0.2/1.0,
        // with basic at 0.5 across the board.
        switch (mState) {
            case BASIC_SHIP:
                mSpeedBar.setValue(0.5f);
                mTurningBar.setValue(0.5f);
                mFirePowerBar.setValue(0.5f);
                break;
            case FAST_SHIP:
                mSpeedBar.setValue(1.0f);
                mTurningBar.setValue(1.0f);
                mFirePowerBar.setValue(0.2f);
                break;
            case SLOW_SHIP:
                mSpeedBar.setValue(0.2f);
                mTurningBar.setValue(0.2f);
                mFirePowerBar.setValue(1.0f);
                break;
        }
    }

    /**
     * Update whether the select button is enabled
     */
    private void updateSelect() {
        // Follows the same unlock rule that draw uses to add the lock overlay.
        if (isUnlocked(mState)) {
            mSelect.enable();
        } else {
            mSelect.disable();
        }
    }

    /**
     * Update the description text
     */
    private void updateDescription() {
        String name = null;
        String desc = null;

        switch (mState) {
            case BASIC_SHIP:
                name = mContext.getString(R.string.basic_name);
                desc = mContext.getString(R.string.basic_description);
                break;
            case FAST_SHIP:
                name = mContext.getString(R.string.fast_name);
                // A locked ship shows its unlock hint in place of its description.
                if (isUnlocked(ShipTypes.FAST_SHIP))
                    desc = mContext.getString(R.string.fast_description);
                else
                    desc = mContext.getString(R.string.fast_locked);
                break;
            case SLOW_SHIP:
                name = mContext.getString(R.string.slow_name);
                if (isUnlocked(ShipTypes.SLOW_SHIP))
                    desc = mContext.getString(R.string.slow_description);
                else
                    desc = mContext.getString(R.string.slow_locked);
                break;
        }

        // Moves the text with the screen width: at ratio 0.8 the offset is 0, and at ratio 1.8 it
        // is (0.8 − 1.8) × 0.4 = −0.4, so the text starts 0.4 further right.
        float offset = (0.80f - mRatio) * 0.4f;
        Text.prepare(mShipName, name, 0.3f, mX + 0.05f - offset, 0.275f, Text.Alignment.LEFT, false);
        Text.prepare(mDescription, desc, 0.2f, mX + 0.05f - offset, 0.200f, Text.Alignment.LEFT, false);
    }

    /**
     * Check whether a ship type is unlocked
     */
    private boolean isUnlocked(ShipTypes st) {
        boolean unlocked = false;

        // Medals are read on every call, so a medal earned while this screen exists takes effect
        // on the next check; draw calls this each frame.
        ArrayList<Medals.MedalType> medals = Medals.getMedals();

        switch (st) {
            case BASIC_SHIP:
                unlocked = true;
                break;
            case FAST_SHIP:
                // All three medals are required; missing any one of them leaves the ship locked.
                if (medals.contains(Medals.MedalType.RANK_II) && medals.contains(Medals.MedalType.SPEED_RACER) && medals.contains(Medals.MedalType.FULL_THROTTLE))
                    unlocked = true;
                break;
            case SLOW_SHIP:
                if (medals.contains(Medals.MedalType.RANK_II) && medals.contains(Medals.MedalType.RAMBO) && medals.contains(Medals.MedalType.SLOTH))
                    unlocked = true;
                break;
        }

        return unlocked;
    }

    /**
     * Get the position of the current ship
     */
    private float getPosition() {
        // BASIC_SHIP falls through to the default 0.
        float position = 0;

        switch (mState) {
            case FAST_SHIP:
                position = 1;
                break;
            case SLOW_SHIP:
                position = 2;
                break;
        }

        return position;
    }

    @Override
    public void onSurfaceCreated() {
        // Textures are bound here, once the GL surface exists, rather than in the constructor.
        mLeftArrow.onSurfaceCreated();
        mRightArrow.onSurfaceCreated();

        mFastShip.setTexture(Sheet.FAST_SHIP_ID);
        mBasicShip.setTexture(Sheet.BASIC_SHIP_ID);
        mSlowShip.setTexture(Sheet.SLOW_SHIP_ID);
        mLock.setTexture(Sheet.LOCK_ID);
        mSelect.onSurfaceCreated();
    }

    /**
     * Sets the screen x position
     */
    public void setX(float x) {
        mX = x;

        // The title is centred on mX, and the button and bars are placed relative to it.
        Text.prepare(mTitle, "Hangar", 0.4f, mX, 0.4f, Text.Alignment.CENTER, false);
        mSelect.setPosition(mX + 0.4f, -0.275f);
        mSpeedBar.setPosition(mX - 0.6f, -0.2f);
        mTurningBar.setPosition(mX - 0.6f, -0.28f);
        mFirePowerBar.setPosition(mX - 0.6f, -0.36f);

        // The name and description x positions depend on mX, so they are laid out again.
        updateDescription();
    }

    @Override
    public void setScreenSize(int height, float ratio) {
        mRatio = ratio;

        // The description offset depends on mRatio, so it is laid out again for the new ratio.
        updateDescription();

        // The screen spans −ratio to ratio, so each arrow sits 0.1 inside an edge; at ratio 1.5
        // they are at −1.4 + mX and 1.4 + mX.
        mLeftArrow.setPosition(-ratio + 0.100f + mX, 0f);
        mRightArrow.setPosition(ratio - 0.100f + mX, 0f);
    }

    /**
     * Get the current ship position
     */
    private float getPosition(long eTime) {
        float position;

        // Advances mTime and can clear mRotating, so it must run once per update only.
        if (mRotating) {
            mTime += eTime;
            // The slide lasts 250 eTime units, and t runs from 0 to 1 over that time.
            float t = mTime / 250f;

            // Past the end, the shown position snaps to the target and the animation stops.
            if (t > 1.0f) {
                mRotating = false;
                position = mPosition;
            } else if (t <= 0.5f) {
                // Ease-in half. For example, going from 0 to 1 at t = 0.25, t/√0.5 ≈ 0.354, which
                // squares to 0.125, so the position is 0.125; at t = 0.5 it is exactly 0.5.
                t = t / SQRT_HALF;
                position = (mPosition - mPrevPosition) * t * t + mPrevPosition;
            } else {
                // Ease-out half, mirroring the first. At t = 0.75, (t − 1)/√0.5 ≈ −0.354, so the
                // position is 1 − 0.125 = 0.875.
                t = (t - 1.0f) / SQRT_HALF;
                position = (mPosition - mPrevPosition) * (1 - t * t) + mPrevPosition;
            }
        } else {
            position = mPosition;
        }

        return position;
    }

    @Override
    public void update(long eTime) {
        mLeftArrow.update(eTime);
        mRightArrow.update(eTime);
        mSelect.update(eTime);

        mSpeedBar.update(eTime);
        mTurningBar.update(eTime);
        mFirePowerBar.update(eTime);

        float position = getPosition(eTime);
        float distance;
        // Same idea as the text offset in updateDescription: at ratio 1.8, rPM = (0.8 − 1.8) × 0.5
        // = −0.5.
        float rPM = (0.80f - mRatio) * 0.5f;

        // A ship's distance is how far its index lies from the shown position. Each unit pushes it
        // back 1.5 in z and fades it fully. Base x values of −0.35, 0.15 and 0.65 are 0.5 apart,
        // matching the position/2 shift. At position 1 the fast ship lands at rPM − 0.35 + mX with
        // z 0 and alpha 1, and the basic ship is at z −1.5 with alpha 0.
        distance = position;
        Matrix.setIdentityM(mBasicMatrix, 0);
        Matrix.translateM(mBasicMatrix, 0, rPM - 0.35f + mX - position / 2, 0.1f, -distance * 1.5f);
        Matrix.scaleM(mBasicMatrix, 0, 0.3f, 0.3f, 1f);
        // The position stays between 0 and 2, so the distance is never negative and the alpha
        // cannot pass 1, which is why only the lower bound is clamped.
        mBasicAlpha = Math.max(0, 1 - distance);

        distance = Math.abs(1 - position);
        Matrix.setIdentityM(mFastMatrix, 0);
        Matrix.translateM(mFastMatrix, 0, 0.15f + rPM + mX - position / 2, 0.1f, -distance * 1.5f);
        Matrix.scaleM(mFastMatrix, 0, 0.3f, 0.3f, 1f);
        mFastAlpha = Math.min(1, Math.max(0, 1 - distance));

        distance = Math.abs(2 - position);
        Matrix.setIdentityM(mSlowMatrix, 0);
        Matrix.translateM(mSlowMatrix, 0, rPM + 0.65f + mX - position / 2, 0.1f, -distance * 1.5f);
        Matrix.scaleM(mSlowMatrix, 0, 0.3f, 0.3f, 1f);
        mSlowAlpha = Math.min(1, Math.max(0, 1 - distance));
    }

    @Override
    public void draw() {
        // Ships with zero alpha are skipped. At rest, every ship but the current one is at
        // distance 1 or more, so only the current ship is drawn.
        if (mBasicAlpha > 0) {
            mBasicShip.setAlpha(mBasicAlpha);
            mBasicShip.draw(mBasicMatrix);
        }

        if (mFastAlpha > 0) {
            // A locked ship is tinted dark grey; the colour is set on every draw because the same
            // mesh may be drawn unlocked after medals change.
            boolean lock = !isUnlocked(ShipTypes.FAST_SHIP);
            if (lock)
                mFastShip.setColor(Colors.DARK_GREY);
            else
                mFastShip.setColor(Colors.WHITE);
            mFastShip.setAlpha(mFastAlpha);
            mFastShip.draw(mFastMatrix);
            if (lock) {
                // The lock shares the ship's matrix, so it overlays the ship exactly, slightly
                // more transparent.
                mLock.setAlpha(mFastAlpha * 0.9f);
                mLock.draw(mFastMatrix);
            }
        }


        if (mSlowAlpha > 0) {
            boolean lock = !isUnlocked(ShipTypes.SLOW_SHIP);
            if (lock)
                mSlowShip.setColor(Colors.DARK_GREY);
            else
                mSlowShip.setColor(Colors.WHITE);
            mSlowShip.setAlpha(mSlowAlpha);
            mSlowShip.draw(mSlowMatrix);
            if (lock) {
                mLock.setAlpha(mSlowAlpha * 0.9f);
                mLock.draw(mSlowMatrix);
            }
        }

        Text.draw(mTitle);
        Text.draw(mShipName);
        Text.draw(mDescription);
        mLeftArrow.draw();
        mRightArrow.draw();
        mSpeedBar.draw();
        mTurningBar.draw();
        mFirePowerBar.draw();
        mSelect.draw();
    }

    @Override
    public boolean onTouchDown(int pid, float x, float y) {
        // Short-circuit: the first child that consumes the touch stops the others from seeing it.
        return mLeftArrow.onTouchDown(pid, x, y) || mRightArrow.onTouchDown(pid, x, y) || mSelect.onTouchDown(pid, x, y);
    }

    @Override
    public boolean onTouchMove(int pid, float x, float y) {
        return mLeftArrow.onTouchMove(pid, x, y) || mRightArrow.onTouchMove(pid, x, y) || mSelect.onTouchMove(pid, x, y);
    }

    @Override
    public boolean onTouchUp(int pid) {
        return mLeftArrow.onTouchUp(pid) || mRightArrow.onTouchUp(pid) || mSelect.onTouchUp(pid);
    }

    /**
     * Reset
     */
    public void reset() {
        mLeftArrow.reset();
        mRightArrow.reset();
        mSelect.reset();

        // Only the arrows are re-derived from mPosition; the ship and its text keep their last
        // state.
        updateArrows();
    }

    /**
     * Enable / disable arrows if they can be used
     */
    private void updateArrows() {
        // The cast is exact because mPosition only ever takes 0, 1 or 2; the arrow facing an end
        // of the carousel is disabled.
        switch ((int) mPosition) {
            case 0:
                mLeftArrow.disable();
                mRightArrow.enable();
                break;
            case 1:
                mLeftArrow.enable();
                mRightArrow.enable();
                break;
            case 2:
                mLeftArrow.enable();
                mRightArrow.disable();
                break;
        }
    }

    @Override
    public void onClick(int button) {
        switch (button) {
            case LEFT:
                // At BASIC_SHIP the state stays the same; the clamp below also keeps mPosition at
                // 0, so the restarted slide has no distance.
                switch (mState) {
                    case BASIC_SHIP:
                        break;
                    case FAST_SHIP:
                        mState = ShipTypes.BASIC_SHIP;
                        break;
                    case SLOW_SHIP:
                        mState = ShipTypes.FAST_SHIP;
                        break;
                }

                // The slide starts from the target the previous click set; mTime = 0 and mRotating
                // start the ease in getPosition(long).
                mPrevPosition = mPosition;
                mPosition = Math.max(0, mPosition - 1);
                mTime = 0;
                mRotating = true;

                // Each refresh reads the new mState or mPosition, so these calls must come after
                // the state change.
                updateArrows();
                updateStats();
                updateDescription();
                updateSelect();

                break;
            case RIGHT:
                switch (mState) {
                    case BASIC_SHIP:
                        mState = ShipTypes.FAST_SHIP;
                        break;
                    case FAST_SHIP:
                        mState = ShipTypes.SLOW_SHIP;
                        break;
                    case SLOW_SHIP:
                        break;
                }

                mPrevPosition = mPosition;
                mPosition = Math.min(2, mPosition + 1);
                mTime = 0;
                mRotating = true;

                updateArrows();
                updateStats();
                updateDescription();
                updateSelect();

                break;
            case SELECT:
                // Saved as the enum name, which the constructor reads back with valueOf.
                Prefs.get().edit().putString(Prefs.SHIP, mState.toString()).commit();
                mMenu.onBackPressed();

                break;
        }
    }

    @Override
    public void onLongClick(int id) {

    }

    @Override
    public boolean onJoystickChanged(MotionEvent event) {
        // Joystick input only steps the arrows; the confirm key reaches Select through onKeyDown.
        return mLeftArrow.onJoystickChanged(event) || mRightArrow.onJoystickChanged(event);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // The confirm key counts as handled even on a locked ship, when nothing is selected.
        boolean hit = false;

        if (keyCode == GamePad.CONFIRM_BUTTON) {
            // Like the on-screen Select, which updateSelect disables on a locked ship.
            if (isUnlocked(mState))
                onClick(SELECT);
            hit = true;
        }

        return hit;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        // No key-up handling; every key-up is reported as unhandled.
        return false;
    }
}
