/*
 * A text label that acts as a button. The hit area is measured once from the text width at
 * construction and extends right from the text position, since the text is left-aligned. It uses
 * the same single-pointer press as the other controls: down inside claims the pointer and turns
 * the text orange, moves update the highlight, and a release inside calls the listener if one is
 * set. There is no enabled state.
 */
package com.torbetor.wormholegame.ui;

import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.input.GamePad;

public class ClickableText implements Touchable, Drawable {
	protected PreparedText mText;
    private ClickListener mClickListener;
    private int mButtonID;
    private int mTouchID = -1;
    private boolean mSelected = false;
    private Vec2f mSize = new Vec2f();
	
	public ClickableText(String value, float scale){
		mText = new PreparedText(1, value.length());
		Text.prepare(mText, value, scale, 0, 0, Text.Alignment.LEFT, false, Colors.WHITE);
		
		// Hit half-sizes: contains spans 2 × mSize.x to the right, so the width covers 2.2 × the
		// text width. With a scale of 0.5 and a text width of 0.4, mSize is (0.44, 0.1), which
		// gives x from position to position + 0.88 and y within ±0.1.
		mSize.set(Text.getTextWidth(value, 0, scale) * 1.1f, 0.2f * scale);
	}
	
    public void setClickListener(ClickListener clickListener, int id) {
        mClickListener = clickListener;
        mButtonID = id;
    }
	
	public void setPosition(float x, float y){
		// Only the text moves; the hit box follows it because contains reads mText.position.
		mText.position.set(x, y);
	}
	
	public void setPosition(Vec2f v){
		mText.position.set(v);
	}

    public void reset(){
    	// Abandons a press without firing the listener.
    	mTouchID = -1;
    	mSelected = false;
    }
	@Override
	public void update(long eTime) {
		
	}

	@Override
	public void draw() {
		Text.draw(mText);
	}

	@Override
	public void onSurfaceCreated() {
		
	}

	@Override
	public void setScreenSize(int surfaceHeight, float ratio) {
		
	}
	
	private boolean contains(float x, float y){
        // The left edge is the position itself, matching the left alignment used in prepare.
        return (x > mText.position.x && x < mText.position.x + mSize.x * 2.0f && y > mText.position.y - mSize.y && y < mText.position.y + mSize.y);
    }

    @Override
    public boolean onTouchDown(int id, float x, float y) {
        // Only one pointer at a time can own the press.
        if (mTouchID == -1 && contains(x, y)) {
        	mTouchID = id;
            mText.setColor(Colors.ORANGE);
            mSelected = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchMove(int id, float x, float y) {
        if (mTouchID == id) {
            if (contains(x, y)){
                mText.setColor(Colors.ORANGE);
                mSelected = true;
            } else {
                mText.setColor(Colors.WHITE);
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
            mText.setColor(Colors.WHITE);
            if (mSelected) {
            	// The listener is optional here; nothing happens on release if it was never set.
            	if (mClickListener != null) {
                    mClickListener.onClick(mButtonID);
            	}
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
        // The confirm key clicks only while focused and consumes the event.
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
