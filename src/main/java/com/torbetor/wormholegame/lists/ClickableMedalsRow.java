/*
 * Draws a horizontal row of medal meshes, one slot per entry in the type array, and reports taps
 * on a slot to a MedalClickListener. Medals not yet earned are drawn dark grey with a lock on top.
 * update must run before draw each frame, because it rebuilds the per-slot model matrices and
 * stores the slot positions that hit-testing reads. Each slot records which pointer holds it,
 * whether that press is still on it, and where the press began. onTouchDown claims a slot,
 * onTouchMove cancels the press when the finger leaves or drags vertically, and onTouchUp fires
 * the click only if the press survived.
 */
package com.torbetor.wormholegame.lists;

import android.opengl.Matrix;
import android.view.MotionEvent;

import com.torbetor.wormholegame.achievements.Medals;
import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.ui.MedalClickListener;

public class ClickableMedalsRow implements Touchable , ListRow {
    private Medals.MedalType[] mTypes;
    private Mesh[] mMedals;
    private Mesh mLock;
    private Vec2f[] mPositions;
    private float[][] mColors;
    private float[][] mDefaultColors;
    private float[][] mMMatrix;
    private boolean[] mLocked;

    /**
     * Pointer id currently holding each slot, or -1 when the slot is free.
     */
    private int[] mIDs;
    private boolean[] mSelected;   // true if clicked and the mouse/finger hasn't moved off
    /**
     * Y coordinate where each slot's press began, used to tell a tap from a vertical drag.
     */
    private float[] mTouchY;

    private float mSize;
    private MedalClickListener mListener;
    private float mAlpha;
    public boolean mFade;

    public ClickableMedalsRow(Medals.MedalType[] types, float size) {

        mTypes = types;

        // allocate
        mMedals = new Mesh[types.length];
        mIDs = new int[types.length];
        mSelected = new boolean[types.length];
        mPositions = new Vec2f[types.length];
        mColors = new float[types.length][];
        mDefaultColors = new float[types.length][];
        mTouchY = new float[types.length];
        mLocked = new boolean[types.length];


        for (int i = 0; i < mPositions.length; i++) {
            mPositions[i] = new Vec2f();
            // Start every slot white; refresh replaces this for each non-null type, and null slots
            // are never drawn.
            mColors[i] = Colors.WHITE;
            mIDs[i] = -1;
            mSelected[i] = false;

            if (types[i] != null)
                mMedals[i] = Medals.getMesh(types[i]);
            else
                mMedals[i] = null;
        }
        mSize = size;
        // One 4x4 model matrix per slot, filled in by update.
        mMMatrix = new float[types.length][16];

        mLock = new Mesh();

        // Fills mDefaultColors, which the touch handlers copy back into mColors when a press ends.
        refresh();

    }

    public void refresh() {
        for (int i = 0; i < mTypes.length; i ++) {
            if (mTypes[i] != null) {
                // An earned medal is drawn white and unlocked; any other is dark grey and marked
                // locked.
                if (Medals.hasMedal(mTypes[i])) {
                    mDefaultColors[i] = Colors.WHITE;
                    mLocked[i] = false;
                } else {
                    mDefaultColors[i] = Colors.DARK_GREY;
                    mLocked[i] = true;
                }
                mColors[i] = mDefaultColors[i];
            }
        }
    }

    public void setListener(MedalClickListener listener) {
        mListener = listener;
    }

    public void draw() {
        // Alpha only switches drawing on or off here; it is not applied to the medal colour.
        if (mAlpha != 0) {
            for (int i = 0; i < mMedals.length; i++) {
                if (mMedals[i] != null) {
                    mMedals[i].setColor(mColors[i]);
                    mMedals[i].draw(mMMatrix[i]);
                    if (mLocked[i]) {
                        // draw lock over the medal
                        Matrix.scaleM(mMMatrix[i],0,0.3f,0.3f,1);
                        mLock.setAlpha(0.8f);
                        mLock.draw(mMMatrix[i]);
                    }
                }
            }
        }
    }

    public void update(long eTime, float x, float y, float alpha) {

        // do the matrix stuff
        float spacing = 0.23333f;
        float size = mSize * 0.8f;


        for (int i = 0; i < mMMatrix.length; i++) {
            mPositions[i].set(x - 0.35f + i * spacing, y);
            Matrix.setIdentityM(mMMatrix[i], 0);
            Matrix.translateM(mMMatrix[i], 0, x - 0.35f + i * spacing, y, 0);
            Matrix.scaleM(mMMatrix[i], 0, size, size, 1);
        }
        mAlpha = alpha;
    }

    public float getHeight() {
        return mSize * 0.4f;
    }

    // create the gl stuff for the screen
    public void onSurfaceCreated() {
        mLock.setTexture(Sheet.LOCK_ID);

    }

    public void setScreenSize(int screenHeight, float aspectRatio) {
    }

    // does a point lie within a button ?
    private int contains(float x, float y) {
        // Hit box half-width is a quarter of the row size; with size 0.3 each slot accepts points
        // within ±0.075 of its centre, and the first matching slot wins.
        float size = mSize * 0.25f;
        for (int i = 0;i < mPositions.length; i++) {
            if (x > mPositions[i].x - size && x < mPositions[i].x + size && y > mPositions[i].y - size && y < mPositions[i].y + size)
                return i;
        }
        return -1;
    }

    // a new touch
    public boolean onTouchDown(int id, float x, float y) {
        int i = contains(x, y);
        // A slot takes only one pointer at a time; a second finger on a held slot is ignored, and
        // the method always returns false.
        if (i != -1 && mIDs[i] == -1) {  // if this button isn't already being touched
            mIDs[i] = id;
            mSelected[i] = true;
            mColors[i] = Colors.ORANGE;
            mTouchY[i] = y;
        }
        return false;
    }

    // touch has moved
    public boolean onTouchMove(int id, float x, float y) {
        int overButton = contains(x, y);
        for (int i = 0; i < mIDs.length; i++) {
            if (mIDs[i] == id) {
                // Leaving the slot only clears the selection; the pointer still owns it, so moving
                // back does not reselect, and releasing just restores the colour.
                if (overButton != i ) {
                    // touch has moved away from button
                    mSelected[i] = false;
                    mColors[i] = mDefaultColors[i];
                }
                // A vertical move of more than 0.1 from the press point frees the slot entirely,
                // so the gesture is treated as a scroll.
                if (Math.abs(y - mTouchY[i]) > 0.1f) {
                    // dragging screen
                    mIDs[i] = -1;
                    mSelected[i] = false;
                    mColors[i] = mDefaultColors[i];
                }
            }
        }
        return false;
    }

    // touch released
    public boolean onTouchUp(int id) {
        for (int i = 0; i < mIDs.length; i++) {
            if (mIDs[i] == id) {
                // The click fires only if the press stayed on the slot and the slot has a medal
                // type; mListener must have been set by then.
                if (mSelected[i] && mTypes[i] != null)
                    mListener.onClick(mTypes[i]);
                mIDs[i] = -1;
                mSelected[i] = false;
                mColors[i] = mDefaultColors[i];
            }
        }
        return false;
    }

    public void setFade(boolean fade) { mFade = fade; }

    public boolean isFaded() { return mFade; }

    public boolean onJoystickChanged(MotionEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode) {
        return false;
    }

    public boolean onKeyUp(int keyCode) {
        return false;
    }

}
