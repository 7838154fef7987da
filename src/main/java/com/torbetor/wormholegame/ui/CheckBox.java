/*
 * A square toggle drawn as a box mesh with a check-mark mesh over it when checked, both placed by
 * one model matrix that setPosition builds. Touch input follows a single-pointer press: a
 * touch-down inside the bounds claims that pointer and turns both meshes orange, moves track
 * whether it is still inside, and the release toggles the checked state and notifies the listener
 * only if the pointer ended inside. Colors show the press, enabled and disabled states, and
 * onSurfaceCreated assigns both textures.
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
import com.torbetor.wormholegame.input.GamePad;

public class CheckBox extends Mesh implements Touchable, Drawable {
    /**
     * Model matrix shared by the box and the check mark; it holds all zeros until setPosition
     * fills it.
     */
    private float[] mMMatrix = new float[16];

    protected Vec2f mPosition = new Vec2f();
    /**
     * Half-extents of the hit box: contains tests position ± size, so 0.075 gives a box 0.15 wide.
     */
    protected Vec2f mSize = new Vec2f();
    protected ClickListener mClickListener;
    /**
     * -1 means no pointer owns a press; any other value is the id of the pointer that does.
     */
    protected int mTouchID = -1;
    protected int mButtonID;
    /**
     * True while the owning pointer is inside the bounds; onTouchUp uses it to decide whether the
     * release is a click.
     */
    protected boolean mSelected = false;
    protected boolean mChecked = false;
    protected boolean mEnabled = true;

    /**
     * Check mark drawn over the box only when checked; it is recolored together with the box.
     */
    protected Mesh mCheck = new Mesh();

    public CheckBox() {
        mSize.set(0.075f, 0.075f);
        mCheck.setColor(Colors.WHITE);
    }

    @Override
    public void update(long eTime) {
    }

    @Override
    public void draw() {
        // The box is drawn first so the check mark lands on top of it.
        super.draw(mMMatrix);

        if (mChecked) {
            mCheck.draw(mMMatrix);
        }
    }

    /**
     * The comparisons are strict, so a point exactly on an edge is outside: with position (0, 0)
     * and size 0.075, x = 0.07 hits and x = 0.075 misses.
     */
    protected boolean contains(float x, float y){
        return (x > mPosition.x - mSize.x && x < mPosition.x + mSize.x && y > mPosition.y - mSize.y && y < mPosition.y + mSize.y);
    }

    /**
     * Drops any captured pointer without calling the listener, so a press in progress is
     * abandoned.
     */
    public void reset() {
        mTouchID = -1;
        mSelected = false;
        setColor(Colors.WHITE);
    }

    public void enable(){
        mEnabled = true;
        setColor(Colors.WHITE);
        mCheck.setColor(Colors.WHITE);
    }

    public void disable(){
        // Blocks new presses through the mEnabled check in onTouchDown; a press already captured
        // still finishes through move and up.
        mEnabled = false;
        setColor(Colors.GREY);
        mCheck.setColor(Colors.GREY);
    }

    @Override
    public void onSurfaceCreated() {
        // Both meshes take their texture ids from the shared sheet here.
        super.setTexture(Sheet.CHECKBOX_ID);
        mCheck.setTexture(Sheet.CHECK_ID);
    }

    /**
     * The id comes back through onClick, so one listener can tell several controls apart.
     */
    public void setClickListener(ClickListener clickListener, int id) {
        mButtonID = id;
        mClickListener = clickListener;
    }

    public void setPosition(float x, float y){
        mPosition.set(x, y);
        // The matrix is rebuilt from identity so that repeated calls don't accumulate; translating
        // then scaling maps a local vertex (1, 0) at position (0.2, 0.1) to (0.7, 0.1).
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, mPosition.x, mPosition.y, 0.0f);
        Matrix.scaleM(mMMatrix, 0, 0.5f, 0.5f, 0.0f);
    }

    /**
     * Changes the state without calling the listener.
     */
    public void setChecked(boolean checked){
        mChecked = checked;
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setScreenSize(int surfaceHeight, float ratio) {
    }

    @Override
    public boolean onTouchDown(int id, float x, float y) {
        // A second finger is ignored while another pointer owns the press.
        if (mEnabled && mTouchID == -1 && contains(x, y)) {
            mTouchID = id;
            setColor(Colors.ORANGE);
            mCheck.setColor(Colors.ORANGE);
            mSelected = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchMove(int id, float x, float y) {
        // Only the owning pointer is handled; the move is consumed even when it leaves the bounds,
        // so no other control reacts to it.
        if (mTouchID == id) {
            if (contains(x, y)) {
                setColor(Colors.ORANGE);
                mCheck.setColor(Colors.ORANGE);
                mSelected = true;
            } else {
                setColor(Colors.WHITE);
                mCheck.setColor(Colors.WHITE);
                mSelected = false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int id) {
        if (mTouchID == id) {
            mTouchID = -1;
            setColor(Colors.WHITE);
            mCheck.setColor(Colors.WHITE);
            if (mSelected) {
                // The state is toggled before notifying, so the listener reads the new value
                // through isChecked.
                setChecked(!mChecked);
                mClickListener.onClick(mButtonID);
            }
            mSelected = false;
            return true;
        }
        return false;
    }

    private boolean mFocused = false;
    @Override
    public boolean onJoystickChanged(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // The confirm key acts only while focused, and the key event is consumed.
        if (mFocused && keyCode == GamePad.CONFIRM_BUTTON) {
            if (mClickListener != null) {
                mClickListener.onClick(mButtonID);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }
}
