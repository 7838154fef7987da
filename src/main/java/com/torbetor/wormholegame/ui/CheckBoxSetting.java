/*
 * A settings-list row that pairs the check box with a left-hand text label and widens the hit area
 * to cover both. The list drives it each frame through update(eTime, x, y, a), which repositions
 * the row and applies the fade alpha to the box, the check mark and the label. Touch handling
 * repeats the parent's single-pointer press but records the down position, so a vertical drag of
 * more than 0.1 cancels the press.
 */
package com.torbetor.wormholegame.ui;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.lists.ListRow;

public class CheckBoxSetting extends CheckBox implements ListRow{
	private PreparedText mLable;
	private boolean mFade;
	private float mTouchY;
	
	/**
	 * The label is prepared once on a single line sized to the string length.
	 */
	public CheckBoxSetting(String lable){
		super();
		mLable = new PreparedText(1, lable.length());
        Text.prepare(mLable, lable, 0.3f, 0, -2, Text.Alignment.LEFT, false);
	}
	
	@Override
    public void onSurfaceCreated() {
		super.onSurfaceCreated();
    }
	
	@Override
	public void draw(){
		super.draw();
		Text.draw(mLable);
	}
	
	@Override
	public void setPosition(float x, float y){
    	// Order matters: the parent builds the box matrix at x + 0.5 from mPosition, and mPosition
    	// and mSize are then reset to the whole row. With x = 0, the box is centred at 0.5, the
    	// label starts at -0.5, and hits register for x in (-0.6, 0.6) and y in (-0.075, 0.075).
    	mSize.set(0.075f, 0.075f);
    	super.setPosition(x + 0.5f, y);
    	mPosition.set(x, y);
		mSize.set(0.6f, 0.075f);
        mLable.position.set(x - 0.5f, y);
	}
	
	@Override
	public void setColor(float[] color){
		// Every recolor, whether a press highlight, enable, disable or reset, also reaches the
		// label through this override.
		super.setColor(color);
		mLable.setColor(color);
	}

	@Override
	public void setAlpha(float a) {
		super.setAlpha(a);
		mCheck.setAlpha(a);
		// Only the label's alpha slot is written, so its RGB stays as it was.
		mLable.RGBA[3] = a;
	}
	
	@Override
	public void update(long eTime, float x, float y, float a){
		// Position and alpha are reapplied on every frame, since the list moves rows.
		setPosition(x, y);
		setAlpha(a);
		update(eTime);
	}

	@Override
	public float getHeight() {
		return 0.1f;
	}

	@Override
	public void setFade(boolean fade) {
		mFade = fade;
	}

	@Override
	public boolean isFaded() {
		return mFade;
	}
	
	@Override
	public boolean onTouchDown(int id, float x, float y) {
        if (mEnabled && mTouchID == -1 && contains(x, y)) {
            mTouchID = id;
            // The down y is stored so that onTouchMove can detect a vertical drag.
            mTouchY = y;
            setColor(Colors.ORANGE);
            mCheck.setColor(Colors.ORANGE);
            mSelected = true;
            return true;
        }
        return false;
    }
	
	@Override
	public boolean onTouchMove(int id, float x, float y) {
		if (mTouchID == id) {
			// A drag cancels the press: a press at y = 0.30 moved to y = 0.41 differs by 0.11 >
			// 0.1, so the pointer is released and the later onTouchUp for it no longer matches,
			// giving no toggle and no click.
			if(Math.abs(y - mTouchY) > 0.1f){
	            mTouchID = -1;
	            setColor(Colors.WHITE);
	            mCheck.setColor(Colors.WHITE);
	            mSelected = false;
			}
			else if(contains(x, y)){
	            setColor(Colors.ORANGE);
	            mCheck.setColor(Colors.ORANGE);
				mSelected = true;
			}
			else{
	            setColor(Colors.WHITE);
	            mCheck.setColor(Colors.WHITE);
				mSelected = false;
			}
            // The move is consumed even when it cancels the press.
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
                setChecked(!mChecked);
                mClickListener.onClick(mButtonID);
            }
            mSelected = false;
            return true;
        }
        return false;
    }

}
