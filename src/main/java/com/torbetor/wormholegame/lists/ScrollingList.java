/*
 * A vertically scrolling list of rows. A single touch pointer or the gamepad stick drives the
 * scroll offset, and after release the list keeps its momentum and springs back when it has
 * scrolled past its bounds. update lays out the rows from the top down, hides rows outside the
 * viewport and flags rows inside the fade band near either edge. draw then picks the fade or plain
 * texture program for each row. Call updateBounds after rows and size change, since the bounds are
 * not recomputed on their own.
 */
package com.torbetor.wormholegame.lists;

import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.input.GamePad;

import java.util.ArrayList;

public class ScrollingList implements Touchable, Drawable {
	
	private ArrayList<ListRow> mRows = new ArrayList<ListRow>();
	
	private Vec2f mPosition = new Vec2f(), mSize = new Vec2f();
	
	/**
	 * mFade is the height of the fade band at each edge. mMin and mMax bound mScroll, and until
	 * updateBounds runs both are 0.
	 */
	private float mFade, mMin, mMax, mScroll = 0.0f;
	
	private int mTouchID = -1;
	
	private Vec2f mTouch = new Vec2f();
	
	// touch id used while the list is driven by a gamepad stick
	private static final int JOYSTICK = -2;
	private float mJoystick = 0.0f;
	
	private float mVelocity = 0.0f, mPrevScroll = 0.0f;
	
	public ScrollingList(float fade) {
		mFade = fade;
	}
	
	public void setSize(float w, float h) {
		mSize.set(w, h);
	}
	
	public void setPosition(float x, float y) {
		mPosition.set(x, y);
	}
	
	public void reset() {
		// Releases any touch or stick ownership while leaving the scroll offset and velocity as
		// they are.
		mTouchID = -1;
	}
	
	public void addRow(ListRow row) {
		mRows.add(row);
	}
	
	public void clearList() {
		mRows.clear();
		// Only the offset is reset here, so updateBounds is still needed to recompute mMax.
		mScroll = 0.0f;
	}
	
	public void updateBounds() {
		float totalHeight = 0.0f;
		for (ListRow row : mRows)
			totalHeight += row.getHeight();
		
		mMin = 0.0f;
		// The content can travel its total height minus the viewport height, plus both fade bands;
		// for example, rows totalling 3.0 in a 2.0 viewport with fade 0.25 give 3.0 - 2.0 + 0.5 =
		// 1.5.
		mMax = totalHeight - mSize.y + mFade*2.0f;
		
		if (mMax < 0.0f)
			mMax = 0.0f;
	}
	
	@Override
	public void update(long eTime) {
		final float delta = eTime / 1000.0f;
		
		if (mTouchID == JOYSTICK) {
			// The stick moves the list by a fixed amount per update, not per second: full
			// deflection of 1.0 shifts it 0.04, clamped hard to the bounds.
			mScroll -= mJoystick / 25.0f;
			if (mScroll > mMax)
				mScroll = mMax;
			else if (mScroll < mMin)
				mScroll = mMin;
		}
		
		// While held, the velocity is measured per millisecond from the last update's offset; once
		// released it carries the offset on and decays by 0.9 each update.
		if (mTouchID != -1)
			mVelocity = (mScroll - mPrevScroll) / eTime;
		else {
			mScroll += mVelocity * eTime;
			mVelocity *= 0.9f;
		}
		
		float scroll = mScroll;
		
		// pull back past the bounds: springs back when released, resists while held
		if (scroll > mMax) {
			// When released, the overshoot shrinks by 5 × seconds × overshoot: an overshoot of 1.0
			// at 16 ms closes by 0.08. While held, only a quarter of the overshoot is shown, as
			// drag resistance.
			if (mTouchID == -1) {
				scroll -= 5.0f * delta * (scroll-mMax);
				mVelocity *= 0.5f;
			} else
				scroll -= 0.75f*(scroll-mMax);	
		}
		else if (scroll < mMin) {
			if (mTouchID == -1) {
				scroll -= 5.0f * delta * (scroll-mMin);
				mVelocity *= 0.5f;
			} else
				scroll -= 0.75f*(scroll-mMin);
		}
		
		// While held, the resisted value is used only for layout, so the raw drag offset keeps
		// accumulating.
		if (mTouchID == -1)
			mScroll = scroll;
		
		final float top = mPosition.y + mSize.y/2.0f;
		final float bottom = top-mSize.y;
		
		// The first row starts one fade band below the top edge, shifted up by the scroll offset.
		float y = top + scroll - mFade;
		
		int len = mRows.size();
		for (int i = 0; i < len; ++i) {
			final ListRow row = mRows.get(i);
			final float height = row.getHeight();
			y -= height/2.0f;
			float alpha = 1.0f;
			final float rowTop = y + height/2.0f, rowBottom = rowTop - height;
			row.setFade(false);
			// Rows entirely outside the viewport get alpha 0. Rows crossing into a fade band are
			// flagged so draw uses the fade program.
			if (rowBottom > top || rowTop < bottom)
				alpha = 0.0f;
			else if (rowTop > top-mFade || rowBottom < bottom+mFade)
				row.setFade(true);

			row.update(eTime, mPosition.x, y, alpha);
			y -= row.getHeight() / 2.0f;
		}
		
		mPrevScroll = mScroll;
	}

	@Override
	public void draw() {
		final float top = mPosition.y + mSize.y/2.0f;
		final float bottom = top-mSize.y;

		GraphicsEngine.enableFade(top, bottom, mFade);
		
		int len = mRows.size();
		for (int i = 0; i < len; ++i) {
			final ListRow row = mRows.get(i);
			
			if (row.isFaded())
				GraphicsEngine.setProgram(GraphicsEngine.ProgramType.FADE);
			else
				GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
			
			row.draw();
		}
	}
	
	private boolean contains(float x, float y) {
		final float bottom = mPosition.y-mSize.y/2.0f, 
				left = mPosition.x-mSize.x/2.0f, right = left+mSize.x, 
				top = bottom+mSize.y;
		
		return (x > left && x < right && y > bottom && y < top);
	}

	@Override
	public boolean onTouchDown(int pointerID, float x, float y) {
		// Only one pointer owns the list at a time, and while the stick is active mTouchID is -2,
		// so touches are ignored.
		if (mTouchID == -1 && contains(x, y)) {
			mTouchID = pointerID;
			mTouch.set(x, y);
			return true;
		} 
		return false;
	}

	@Override
	public boolean onTouchMove(int pointerID, float x, float y) {
		if (pointerID == mTouchID) {
			mScroll += y - mTouch.y;
			mTouch.set(x, y);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchUp(int pointerID) {
		if (pointerID == mTouchID) {
			mTouchID = -1;
			// Applies the same 75% pull-back shown during the drag, so the list does not jump when
			// the finger lifts.
			if (mScroll > mMax)
				mScroll -= 0.75f*(mScroll-mMax);
			else if (mScroll < mMin)
				mScroll -= 0.75f*(mScroll-mMin);
			return true;
		}
		return false;
	}

	@Override
	public void onSurfaceCreated() {
		final int len = mRows.size();
		for (int i = 0; i < len; ++i)
			mRows.get(i).onSurfaceCreated();
	}

	@Override
	public void setScreenSize(int maxSize, float ratio) {
		final int len = mRows.size();
		for (int i = 0; i < len; ++i)
			mRows.get(i).setScreenSize(maxSize, ratio);
	}

	@Override
	public boolean onJoystickChanged(MotionEvent m) {
		float y = GamePad.getCenteredAxis(m, GamePad.MOVE_Y_AXIS, -1);
		// Values up to 0.5 in magnitude are a dead zone, and returning into it hands control back
		// to momentum.
		if (Math.abs(y) > 0.5f) {
			mTouchID = JOYSTICK;
			mJoystick = y;
		} else if (mTouchID == JOYSTICK) {
			mTouchID = -1;
			mJoystick = 0.0f;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		return false;
	}

}
