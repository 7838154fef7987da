/*
 * Turns a text row into a button. A short tap calls onClick with the row's id, and holding for
 * more than 500 ms calls onLongClick instead. While pressed, the text turns orange, and mColor
 * keeps the normal colour so it can be restored. update must run every frame to advance the hold
 * timer and the visibility flag that gates new touches.
 */
package com.torbetor.wormholegame.lists;

import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.ui.ClickListener;
import com.torbetor.wormholegame.ui.Text;

public class ClickableRow extends TextRow implements Touchable {


    private ClickListener mListener;
    private float mWidth = 0;
    private int mTouchID = -1;
    private boolean mSelected = false;
    private Vec2f mTouch = new Vec2f();
    private int mID;
    private boolean mVisable = false;
    /**
     * Normal text colour to restore after a press; only the RGB part is ever written.
     */
    private float[] mColor = new float[] {1,1,1,1};

    private long mTime = 0;

    public ClickableRow(String message, int ID, float textSize) {
        super(message, textSize);
        mID = ID;
        // Hit width is twice the measured text width plus a 0.2 margin, e.g. a text width of 0.5
        // gives 1.2.
        mWidth = Text.getTextWidth(message, 0, textSize) * 2f + 0.2f;
    }

    public ClickableRow(String message, int ID) {
        this(message,ID,0.35f);
    }



    public void setListener(ClickListener listener) {
        mListener = listener;
    }

    public void setColor(float[] RGB) {

        // While the row is pressed it stays orange on screen, but the new colour is still stored
        // for when the press ends.
        if (!mSelected)
            super.setColor(RGB);
        System.arraycopy(RGB, 0, mColor, 0, 3);
    }

    public String getMessage() {
        return mMessage;
    }

    public float getHeight() {
        return mSize * 0.29f;
    }

    public void update(long eTime, float x, float y, float alpha) {
        super.update(eTime, x, y, alpha);

        mTime += eTime;
        // New touches are ignored while alpha is zero.
        mVisable = (alpha != 0);

        // mTime is reset on touch down, so this measures how long the press has been held;
        // clearing mTouchID here makes the later onTouchUp do nothing, so no short click follows.
        if (mSelected && mTime > 500) {
            // button is held for long duration
            mSelected = false;
            mTouchID = -1;
            mListener.onLongClick(mID);
            // mSelected is already false here, so this call restores the normal colour on screen.
            setColor(mColor);
        }
    }

    private boolean contains(float x, float y) {
        float height = getHeight();
        // Box is centred on the text position, getHeight() tall and mWidth wide.
        float top = mText.position.y + height / 2f;
        float bot = top - height;
        float right = mText.position.x + mWidth / 2f;
        float left = right - mWidth;
        return (x < right && x > left && y < top && y > bot);
    }

    public boolean onTouchDown(int ID, float x, float y) {
        if (mVisable && mTouchID == -1 && contains(x,y)) {
            mTouchID = ID;
            mSelected = true;
            super.setColor(Colors.ORANGE);
            mTouch.set(x,y);
            mTime = 0;
        }
        return false;
    }

    public boolean onTouchMove(int ID, float x, float y) {
        if (mTouchID == ID) {
            // Moving more than 0.04 from the press point cancels the click but keeps ownership, so
            // the release only restores the colour.
            if (mTouch.distance(x,y) > 0.04f) {
                mSelected = false;
                super.setColor(mColor);
            }
        }
        return false;
    }

    public boolean onTouchUp(int ID) {
        if (mTouchID == ID) {
            mTouchID = -1;
            if (mSelected) {
                mListener.onClick(mID);
                mSelected = false;
            }
            super.setColor(mColor);
        }
        return false;
    }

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
