/*
 * A fading dialog panel with a centered message. It reports ID to its listener when released
 * inside by touch or when confirmed from a gamepad. show() and dismiss() set the fade direction
 * and restart mTime; update turns mTime into an alpha clamped to 0..1 over FADE_TIME. draw and
 * isShown go by that alpha, so the panel stays visible while it fades out. The state survives a
 * Parcel, and restore() re-lays out the message text afterward.
 */
package com.torbetor.wormholegame.ui;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.input.GamePad;

public class BasicDialog extends Mesh implements Touchable, Drawable, Parcelable
{
    public static final int ID = 0x6302;

    public static final Parcelable.Creator<BasicDialog> CREATOR = new Parcelable.Creator<BasicDialog>()
        {
            @Override
            public BasicDialog createFromParcel(Parcel in)
            {
                return new BasicDialog(in);
            }

            @Override
            public BasicDialog[] newArray(int size)
            {
                return new BasicDialog[size];
            }
        };

    /**
     * The fade length, in the same time units update receives as eTime.
     */
    private static final float FADE_TIME = 250;

    protected ClickListener mListener;
    protected float[] mMMatrix = new float[16];
    protected PreparedText mMessage = new PreparedText(5, 50);

    private int mTouchID = -1;
    private boolean mSelected = false;

    protected boolean mShown = false;
    /**
     * Starting at 1000 puts a new dialog past any fade, so the first update computes 1 - 1000 /
     * 250 and clamps it to alpha 0.
     */
    private long mTime = 1000L;

    public BasicDialog()
    {
        this(0.75f);
    }

    public BasicDialog(float width)
    {
        // Maps the requested width to a matrix scale: the default 0.75 gives 0.9375.
        float scale = width/0.8f;
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.scaleM(mMMatrix, 0, scale, scale, 1);
        mRGBA[3] = 0;
    }

    /**
     * Fields are read in the order writeToParcel writes them. Alpha stays 0 until the next update
     * recomputes it from mTime, and restore() must run to lay out the message text again.
     */
    public BasicDialog(Parcel in)
    {
        Matrix.setIdentityM(mMMatrix, 0);
        mRGBA[3] = 0;
        in.readFloatArray(mMMatrix);
        mMessage.text = in.readString();
        mShown = in.readInt() == 1;
        mTime = in.readLong();
    }

    public boolean isShown()
    {
        // Goes by alpha, not mShown, so it stays true during a fade-out.
        return (mRGBA[3] != 0);
    }


    public void show()
    {
        mShown = true;
        mTime = 0;
    }

    public void dismiss()
    {
        mShown = false;
        // Starting mTime partway keeps the fade continuous. At alpha 0.6, mTime becomes 100, and
        // the next update gives 1 - 100 / 250 = 0.6.
        mTime = (long) (FADE_TIME*(1-mRGBA[3]));
    }

    public void clear()
    {
        // Zeroing alpha first makes dismiss() set mTime to 250, so the dialog is hidden at once.
        mRGBA[3] = 0;
        dismiss();
    }

    public void setSize(float width)
    {
        float scale = width/0.8f;
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.scaleM(mMMatrix, 0, scale, scale, 1);
    }

    public void setClickListener(ClickListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onSurfaceCreated()
    {
        setTexture(Sheet.DIALOG_ID);
    }

    @Override
    public void setScreenSize(int height, float ratio)
    {

    }

    public void setMessage(String msg)
    {
        // The text shares mRGBA, so it fades together with the panel.
        Text.prepare(mMessage, msg, 0.5f, 0, 0, Text.Alignment.CENTER, true, mRGBA);
    }

    @Override
    public void update(long eTime)
    {
        mTime += eTime;
        // While showing, mTime 125 gives alpha 0.5; while hiding, the same value gives 1 - 0.5.
        float interpolation = (mTime) / FADE_TIME;
        if (mShown)
        {
            mRGBA[3] = interpolation;
        }
        else
        {
            mRGBA[3] = 1-interpolation;
        }
        mRGBA[3] = (mRGBA[3] > 1) ? 1 : mRGBA[3];
        mRGBA[3] = (mRGBA[3] < 0) ? 0 : mRGBA[3];
        mMessage.setColor(mRGBA);
    }

    @Override
    public void draw()
    {
        if (mRGBA[3] > 0)
        {
            GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
            GraphicsEngine.setOrthoMatrix();
            draw(mMMatrix);
            Text.draw(mMessage);
            // Puts back the projection matrix after the orthographic one used for this drawing.
            GraphicsEngine.setProjMatrix();
        }
    }

    private boolean contains(float x, float y)
    {
        // A fixed box in touch coordinates that does not follow the scale set by setSize.
        return (x > -1) && (x < 1) && (y > -0.5) && (y < 0.5);
    }

    @Override
    public boolean onTouchDown(int pid, float x, float y)
    {
        boolean handled = false;
        // Accepts a touch only while showing, and tracks one pointer at a time.
        if (mShown && (mTouchID == -1) && contains(x, y))
        {
            mTouchID = pid;
            setColor(Colors.ORANGE);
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
            // The tracked pointer toggles the orange highlight as it moves in or out of the box.
            if (contains(x, y))
            {
                setColor(Colors.ORANGE);
                mSelected = true;
            }
            else
            {
                setColor(Colors.WHITE);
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
            // A click fires only when the pointer is released inside the box and a listener is
            // set.
            if (mSelected && (mListener != null))
            {
                mListener.onClick(ID);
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
        if (keyCode == GamePad.CONFIRM_BUTTON)
        {
            if (mListener != null)
            {
                mListener.onClick(ID);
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

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This write order must match the read order in the Parcel constructor.
        out.writeFloatArray(mMMatrix);
        out.writeString(mMessage.text);
        out.writeInt(mShown ? 1 : 0);
        out.writeLong(mTime);
    }

    /**
     * The Parcel constructor only stores the string, so it must be laid out again before drawing.
     */
    public void restore()
    {
        setMessage(mMessage.text);
    }
}
