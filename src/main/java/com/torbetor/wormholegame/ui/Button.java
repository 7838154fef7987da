/*
 * A textured push button with a centered label. It handles touch and a gamepad confirm key. A
 * press inside turns it orange and tracks that pointer, and releasing inside calls the listener
 * with the button's id. Disabling greys the button out and blocks new presses. setPosition and
 * setText read mSize, and setText also reads mPosition, so the size should be set before either
 * call.
 */
package com.torbetor.wormholegame.ui;

import android.opengl.Matrix;
import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.input.GamePad;

public class Button extends Mesh implements Touchable
{

    /**
     * The id passed back to the listener, so one listener can serve several buttons.
     */
    private int mButtonID;
    private ClickListener mClickListener;

    private float[] mMMatrix = new float[16];
    private Vec2f mPosition = new Vec2f();
    private Vec2f mSize = new Vec2f();

    private int mTouchID = -1;
    private boolean mSelected = false;

    private PreparedText mText = new PreparedText(1, 25);
    private boolean mEnabled = true;

    private boolean mFocused = false;
    private String mMessage;


    public Button()
    {
        super();
        // Default half-extents, which contains uses: 1 wide and 0.5 tall on each side of the
        // center.
        mSize.set(1, 0.5f);
        mMessage = "";
    }

    /**
     * Drops any pointer being tracked and clears the highlight, for example when a press is cut
     * off by a screen change.
     */
    public void reset()
    {
        mTouchID = -1;
        mSelected = false;
        setColor(1.0f,  1.0f, 1.0f, 1.0f);
        mText.setColor(Colors.WHITE);
    }

    public void enable()
    {
        mEnabled = true;
        setColor(Colors.WHITE);
        mText.setColor(Colors.WHITE);
    }

    public void disable()
    {
        mEnabled = false;
        setColor(Colors.GREY);
        mText.setColor(Colors.GREY);
    }

    public void onSurfaceCreated()
    {
        setTexture(Sheet.BUTTON_ID);
    }

    public void setClickListener(ClickListener l, int id)
    {
        mButtonID = id;
        mClickListener = l;
    }

    public void setText(String text)
    {
        mMessage = text;
        // The text is laid out at mSize.x wide at the current position, so it uses whatever size
        // was set before this call.
        Text.prepare(mText, mMessage, mSize.x, mPosition.x, mPosition.y,
                Text.Alignment.CENTER, true, mRGBA);
    }

    public void setPosition(float x, float y)
    {
        mPosition.set(x, y);
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, mPosition.x, mPosition.y, 0);
        // Only the width drives the scale: size 0.75 gives 1, and size 1 gives about 1.333.
        Matrix.scaleM(mMMatrix, 0, mSize.x/0.75f, mSize.x/0.75f, 0);
        mText.position.set(mPosition);
    }

    public void setSize(float x)
    {
        // The height is a third of the width, so 0.6 gives a hit box height of 0.2.
        mSize.set(x, x/3.0f);
    }

    public void update(long timeStep)
    {

    }

    public void draw()
    {
        GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
        // The label is drawn before the button mesh, using the texture program.
        Text.draw(mText);
        draw(mMMatrix);
    }

    private boolean contains(float x, float y)
    {
        // mSize holds half-extents: at (0, 0) with size (0.6, 0.2), a touch hits when x is in
        // (-0.6, 0.6) and y is in (-0.2, 0.2).
        return ((x > mPosition.x - mSize.x) && (x < mPosition.x + mSize.x)
                && (y > mPosition.y - mSize.y) && (y < mPosition.y + mSize.y));
    }

    @Override
    public boolean onTouchDown(int pid, float x, float y)
    {
        boolean handled = false;
        // A touch is ignored while the button is disabled or already tracking another pointer.
        if (mEnabled && mTouchID == -1 && contains(x, y))
        {
            mTouchID = pid;
            setColor(Colors.ORANGE);
            mText.setColor(Colors.ORANGE);
            mSelected = true;
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onTouchMove(int pid, float x, float y)
    {
        boolean handled = false;
        if (mTouchID == pid)
        {
            if (contains(x, y))
            {
                setColor(Colors.ORANGE);
                mText.setColor(Colors.ORANGE);
                mSelected = true;
            }
            else
            {
                setColor(Colors.WHITE);
                mText.setColor(Colors.WHITE);
                mSelected = false;
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onTouchUp(int pid)
    {
        boolean handled = false;
        if (mTouchID == pid)
        {
            mTouchID = -1;
            setColor(Colors.WHITE);
            mText.setColor(Colors.WHITE);
            // The click fires only if the pointer was last inside the button when released.
            if (mSelected)
            {
                mClickListener.onClick(mButtonID);
            }
            mSelected = false;
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onJoystickChanged(MotionEvent eventData)
    {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode)
    {
        boolean handled = false;
        // Only a focused button answers the confirm key, and the listener may be null.
        if (mFocused && (keyCode == GamePad.CONFIRM_BUTTON))
        {
            if (mClickListener != null)
            {
                mClickListener.onClick(mButtonID);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode)
    {
        return false;
    }
}
