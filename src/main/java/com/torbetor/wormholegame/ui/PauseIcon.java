/*
 * Pause button icon with a 0.15 hit half-size and a 0.225 draw scale, using the pause texture. The
 * gamepad pause key fires the click directly, with no touch needed.
 */
package com.torbetor.wormholegame.ui;

import android.view.MotionEvent;

import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.input.GamePad;

public class PauseIcon extends Icon {
    @Override
    public void setSizeScale() {
    	mSize.set(0.15f, 0.15f);
        mScale = 0.225f;
    }

    @Override
    public void setTexture() {
        super.setTexture(Sheet.PAUSE_ID);
    }

    @Override
	public boolean onJoystickChanged(MotionEvent event) {
    	return false;
    }

    @Override
	public boolean onKeyDown(int keyCode) {
        // The pause key fires even while disabled, because mEnabled isn't checked here.
        if (keyCode == GamePad.PAUSE_BUTTON) {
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
