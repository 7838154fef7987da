/*
 * Draws a labelled horizontal slider row and turns touches into a value from 0 to 1. A touch
 * inside the bar claims the slider for that pointer and jumps the thumb to the touch x. Moves of
 * that pointer drag the thumb and report onValueChanged. Lifting the pointer, or moving it more
 * than 0.1 vertically, releases the slider and reports onValueFinalized. Each frame, update(eTime,
 * x, y, alpha) repositions the bar, thumb and label and rebuilds the thumb matrix that draw uses.
 * The label is prepared in onSurfaceCreated, so that call must come before draw.
 */
package com.torbetor.wormholegame.ui;

import android.opengl.Matrix;
import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.lists.ListRow;

public class Slider implements Touchable, Drawable, ListRow {
    private PreparedText mLable;
    private String mText;
    private int mSliderID;
    private float mValue;
    /**
     * Y of the pointer at touch-down; onTouchMove compares against it to detect a vertical drag.
     */
    private float mTouchY;
    private boolean mFade;
    private ValueChangedListener mValueListener;

    private float mSliderMatrix[] = new float[16];
    private float mBarMatrix[] = new float[16];

    /**
     * Bar centre, already shifted 0.05 below the y given to setPosition; contains() and the value
     * math both use it.
     */
    private Vec2f mPosition = new Vec2f();
    /**
     * Half-extents: the bar spans mPosition.x ± 0.525 and the touch box spans mPosition.y ± 0.1.
     */
    private Vec2f mSize = new Vec2f();
    /**
     * Pointer id that owns the slider, or -1 when none does; only one pointer can drag at a time.
     */
    private int mTouchID = -1;
    private boolean mEnabled;

    /**
     * Thumb centre in the same coordinates as mPosition; setValue and setPosition derive its x
     * from mValue, and updateValue derives mValue back from it.
     */
    private Vec2f mSliderPosition = new Vec2f();

    private Mesh mSlider;
    private Mesh mBar;

    public Slider(String text) {
        mEnabled = true;
        mSlider = new Mesh();
        mBar = new Mesh();
        mLable = new PreparedText(1, 20);
        mSize.set(0.525f, 0.1f);
        mText = text;
    }

    /**
     * Drops any held pointer without calling the listener or restoring the thumb color.
     */
    public void reset() {
        mTouchID = -1;
    }

    /**
     * ID is passed back as the caller argument of every listener callback, so one listener can
     * tell several sliders apart.
     */
    public void setValueListener(ValueChangedListener listener, int ID) {
        mSliderID = ID;
        mValueListener = listener;
    }

    public void enable() {
        mEnabled = true;
        mSlider.setColor(Colors.WHITE);
        mBar.setColor(Colors.WHITE);
        mLable.setColor(Colors.WHITE);
    }

    public void disable() {
        mEnabled = false;

        mSlider.setColor(Colors.GREY);
        mBar.setColor(Colors.GREY);
        mLable.setColor(Colors.GREY);
    }

    public void setPosition(float X, float Y) {
        mPosition.set(X, Y - 0.05f);
        mSliderPosition.y = Y - 0.045f;
        // The label sits above the bar and starts 0.5 to the left of X.
        mLable.position.set(X - 0.5f, Y + 0.045f);

        Matrix.setIdentityM(mBarMatrix, 0);
        Matrix.translateM(mBarMatrix, 0, mPosition.x, mPosition.y, 0);
        Matrix.scaleM(mBarMatrix, 0, 0.5f, 0.5f, 0);

        // Maps the value onto the bar: 0 gives the left edge at mPosition.x - 0.525 and 1 gives
        // the right edge; with X = 0 and value 0.25, x = -0.525 + 0.25 * 1.05 = -0.2625.
        mSliderPosition.x = -mSize.x + mPosition.x + mValue * mSize.x * 2.0f;
    }

    /**
     * Clamps into 0..1, so 1.3 becomes 1, and moves the thumb without notifying the listener.
     */
    public void setValue(float value) {
        if (value < 0.0f)
            value = 0.0f;
        else if (value > 1.0f)
            value = 1.0f;

        mValue = value;
        mSliderPosition.x = -mSize.x + mPosition.x + mSize.x * value * 2.0f;
    }

    @Override
    public void onSurfaceCreated() {
        mSlider.setTexture(Sheet.SLIDER_ID);
        mBar.setTexture(Sheet.SLIDER_BAR_ID);
        Text.prepare(mLable, mText, 0.3f, 0f, -2f, Text.Alignment.LEFT, false);
    }

    @Override
    public void setScreenSize(int screenHeight, float ratio) {

    }

    /**
     * Runs every frame with the row's current place, so the slider follows its list row; it must
     * run before draw so both matrices are current.
     */
    @Override
    public void update(long eTime, float x, float y, float alpha) {
        setPosition(x, y);
        update(eTime);
    }

    @Override
    public void update(long eTime) {
        // The thumb matrix is rebuilt only here, so thumb moves made by the touch handlers appear
        // after the next update.
        Matrix.setIdentityM(mSliderMatrix, 0);
        Matrix.translateM(mSliderMatrix, 0, mSliderPosition.x, mSliderPosition.y, 0);
        Matrix.scaleM(mSliderMatrix, 0, 0.5f, 0.5f, 0);
    }

    @Override
    public void draw() {
        mBar.draw(mBarMatrix);
        mSlider.draw(mSliderMatrix);
        Text.draw(mLable);
    }

    /**
     * Strict bounds: a touch exactly on an edge does not count as inside.
     */
    private boolean contains(float x, float y) {
        return (x > mPosition.x - mSize.x &&
                x < mPosition.x + mSize.x &&
                y > mPosition.y - mSize.y &&
                y < mPosition.y + mSize.y);
    }

    /**
     * Clamps the thumb to the bar ends, then inverts the setPosition mapping; with mPosition.x =
     * 0, x = 0.2625 gives (0.2625 + 0.525) / 1.05 = 0.75, and x = 0.9 is clamped to 0.525, giving
     * 1.
     */
    private void updateValue() {
        if (mSliderPosition.x > mPosition.x + mSize.x)
            mSliderPosition.x = mPosition.x + mSize.x;
        else if (mSliderPosition.x < -mSize.x + mPosition.x)
            mSliderPosition.x = -mSize.x + mPosition.x;

        mValue = (mSliderPosition.x + mSize.x - mPosition.x) / (mSize.x * 2.0f);
    }

    @Override
    public boolean onTouchDown(int touchNumber, float x, float y) {
        // Ignored while disabled or while another pointer already holds the slider.
        if (mEnabled && mTouchID == -1 && contains(x, y)) {
            mTouchID = touchNumber;
            mTouchY = y;

            mSlider.setColor(Colors.ORANGE);

            mSliderPosition.x = x;
            updateValue();

            mValueListener.onValueChanged(mSliderID, mValue);

            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchMove(int pointerId, float x, float y) {
        if (mTouchID == pointerId) {
            if (Math.abs(y - mTouchY) > 0.1f) { /// vertical drag detected, let go of the slider
                mTouchID = -1;
                // The thumb still moves to this x, so the finalized value includes the last move.
                mSliderPosition.x = x;
                updateValue();

                mSlider.setColor(Colors.WHITE);
                mValueListener.onValueFinalized(mSliderID, mValue);
            } else {
                mSliderPosition.x = x;
                updateValue();

                mValueListener.onValueChanged(mSliderID, mValue);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchUp(int pointerId) {
        // Finalizes with the value from the last down or move; lifting the pointer does not move
        // the thumb.
        if (mTouchID == pointerId) {
            mTouchID = -1;
            mSlider.setColor(Colors.WHITE);
            mValueListener.onValueFinalized(mSliderID, mValue);
            return true;
        }
        return false;
    }

    @Override
    public boolean onJoystickChanged(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    /**
     * Fixed row height the list uses to lay out this row.
     */
    @Override
    public float getHeight() {
        return 0.2f;
    }

    @Override
    public void setFade(boolean fade) {
        mFade = fade;
    }

    @Override
    public boolean isFaded() {
        return mFade;
    }
}
