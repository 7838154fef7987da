/*
 * A left or right arrow icon that clicks its listener when the gamepad's horizontal axis is pushed
 * hard toward it. Its matrix rotates the sprite by 90°, and a right arrow is mirrored through a
 * negative scale. The overrides return false for every key and joystick event.
 */
package com.torbetor.wormholegame.ui;

import android.opengl.Matrix;
import android.view.MotionEvent;

import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.input.GamePad;

public class Arrow extends Icon
{
    private boolean isLeft;

    public Arrow(boolean isRight)
    {
        isLeft = !isRight;
        if (isRight)
        {
            // A negative mScale makes scaleM in setPosition flip the sprite to face the other way.
            mScale *= -1;
        }
    }

    @Override
    public void setTexture()
    {
        setTexture(Sheet.ARROW_ID);
    }

    @Override
    public void setPosition(float x, float y)
    {
        mPosition.set(x, y);
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.translateM(mMMatrix, 0, mPosition.x, mPosition.y, 0);
        Matrix.rotateM(mMMatrix, 0, 90f, 0f, 0f, 1f);
        // The rotation is applied before the scale takes effect, so with mScale = -0.4 both axes
        // flip and the arrow points the opposite way.
        Matrix.scaleM(mMMatrix, 0, mScale, mScale, 0);
    }

    @Override
    public void setSizeScale()
    {
        mSize.set(0.15f, 0.3f);
        mScale = 0.4f;
    }

    @Override
    public boolean onJoystickChanged(MotionEvent eventData)
    {
        float x = GamePad.getCenteredAxis(eventData, GamePad.MOVE_X_AXIS, -1);
        // The axis must pass 0.8 in the arrow's direction: x = -0.9 clicks a left arrow, while
        // -0.5 does nothing. The false return lets the event reach other handlers.
        if ((isLeft && x < -0.8f) || (!isLeft && x > 0.8f))
        {
            mClickListener.onClick(mButtonID);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode)
    {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode)
    {
        return false;
    }
}
