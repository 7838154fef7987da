/*
 * Yes/No dialog built on BasicDialog, with Yes on the left and No on the right, each answering the
 * listener with a fixed id. Each button tracks its own pointer, so the two can be pressed at once;
 * a release inside a button's fixed screen region sends POSITIVE or NEGATIVE. Button colors are
 * stored as arrays and applied to the text on every draw together with the dialog alpha, so
 * highlights and fading show up without further calls. The dialog size drives where the Yes and No
 * text sits and is carried through Parcel save and restore after the base fields.
 */
package com.torbetor.wormholegame.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.input.GamePad;

public class OptionDialog extends BasicDialog{
	/**
	 * Ids passed to onClick: POSITIVE for Yes and NEGATIVE for No.
	 */
	public final static int POSITIVE = 100000;
	public final static int NEGATIVE = -100000;
	
	/**
	 * These hold references to the shared color arrays and are read in draw to color the button
	 * text.
	 */
	private float[] mPosColor = Colors.WHITE;
	private float[] mNegColor = Colors.WHITE;
	private boolean mPosSelected = false;
	private boolean mNegSelected = false;
	/**
	 * Pointer ids that own each button; -1 means the button is free.
	 */
	private int mPosID = -1;
	private int mNegID = -1;
	
	/**
	 * Each button text has room for one line of up to 10 characters.
	 */
	private PreparedText mYes = new PreparedText(1, 10);
	private PreparedText mNo = new PreparedText(1, 10);
	private float mSize;
	
	public OptionDialog(){
		super();
		mSize = 0.75f;
	}
	
	public OptionDialog(float size){
		super(size);
		mSize = size;
	}
	
	@Override
    public void onSurfaceCreated() {
		super.onSurfaceCreated();
		// Text positions scale with the size: at 0.75, Yes sits at (-0.3975, -0.15) and No at
		// (0.3975, -0.15).
		Text.prepare(mYes, "Yes", 0.5f, -0.53f * mSize, -0.2f * mSize, Text.Alignment.CENTER, true, mPosColor[0], mPosColor[1], mPosColor[2], mRGBA[3]);
	    Text.prepare(mNo, "No", 0.5f, 0.53f * mSize, -0.2f * mSize, Text.Alignment.CENTER, true, mNegColor[0], mNegColor[1], mNegColor[2], mRGBA[3]);
    }
	
	@Override
	public void setSize(float size){
		super.setSize(size);
		mSize = size;
		// Keeps the button text in step with a size change made after creation.
		mYes.position.set(-0.53f * mSize, -0.2f * mSize);
		mNo.position.set(0.53f * mSize, -0.2f * mSize);
	}

	@Override
	public void draw(){
		// Nothing is drawn while the dialog is fully transparent.
		if(mRGBA[3] > 0.0f){
			// The dialog draws in the orthographic matrix, and the projection matrix is restored
			// afterwards so later scene drawing is unaffected.
			GraphicsEngine.setOrthoMatrix();
			draw(mMMatrix);
			// The colors are reapplied every frame, so the press highlight and the current fade
			// alpha both take effect.
			mYes.setColor(mPosColor[0], mPosColor[1], mPosColor[2], mRGBA[3]);
			mNo.setColor(mNegColor[0], mNegColor[1], mNegColor[2], mRGBA[3]);
			Text.draw(mMessage);
			Text.draw(mYes);
			Text.draw(mNo);
			GraphicsEngine.setProjMatrix();
		}
	}
	
	@Override
	public void setMessage(String message){
		Text.prepare(mMessage, message, 0.5f, 0, 0.1f, Text.Alignment.CENTER, true);
	}
	
	private boolean posContains(float x, float y){
		// The hit regions are fixed and don't scale with mSize: Yes is x in (-1, 0) and y in
		// (-0.5, 0).
		return x > -1.0f && x < 0.0f && y > -0.5f && y < 0.0f;
	}
	
	private boolean negContains(float x, float y){
		return x > 0.0f && x < 1.0f && y > -0.5f && y < 0.0f;
	}

	@Override
	public boolean onTouchDown(int id, float x, float y) {
		// Only presses are refused while hidden; move and up still finish a pointer that was
		// captured before.
		if(!mShown){
			return false;
		}

		// The two regions don't overlap, so at most one button claims a touch.
		if(mPosID == -1 && posContains(x, y)){
			mPosID = id;
			mPosSelected = true;
			mPosColor = Colors.ORANGE;
			return true;
		}
		else if(mNegID == -1 && negContains(x, y)){
			mNegID = id;
			mNegSelected = true;
			mNegColor = Colors.ORANGE;
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onTouchMove(int id, float x, float y) {

		if(mPosID == id){
			if(posContains(x, y)){
				mPosColor = Colors.ORANGE;
				mPosSelected = true;
			}
			else{
				mPosColor = Colors.WHITE;
				mPosSelected = false;
			}
			return true;
		}
		else if(mNegID == id){
			if(negContains(x, y)){
				mNegColor = Colors.ORANGE;
				mNegSelected = true;
			}
			else{
				mNegColor = Colors.WHITE;
				mNegSelected = false;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchUp(int id) {
		if(mPosID == id){
			mPosID = -1;
			mPosColor = Colors.WHITE;
			// The listener is optional; without one, the release only clears the highlight.
			if(mPosSelected && mListener != null){
				mListener.onClick(POSITIVE);
			}
			mPosSelected = false;
			return true;
		}
		else if(mNegID == id){
			mNegID = -1;
			mNegColor = Colors.WHITE;
			if(mNegSelected && mListener != null){
				mListener.onClick(NEGATIVE);
			}
			mNegSelected = false;
			return true;
		}
		return false;
	}

	/**
	 * Keys answer straight away without any highlight while shown; confirm means yes and back
	 * means no.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		if(!mShown){
			return false;
		}
		if(keyCode == GamePad.CONFIRM_BUTTON){
			if(mListener != null){
				mListener.onClick(POSITIVE);
			}
			return true;
		}
		else if(keyCode == GamePad.BACK_BUTTON){
			if(mListener != null){
				mListener.onClick(NEGATIVE);
			}
			return true;
		}
		return false;
	}
	
	public static final Parcelable.Creator<OptionDialog> CREATOR = new Parcelable.Creator<OptionDialog>() {        
		@Override
		public OptionDialog createFromParcel(Parcel p) {        
			return new OptionDialog(p);     
		}             
		@Override
		public OptionDialog[] newArray(int size) {        
			return new OptionDialog[size];     
		}        
	};
	
	/**
	 * Reads back in the order writeToParcel writes: base fields first, then the size.
	 */
	public OptionDialog(Parcel p){
		super(p);
		mSize = p.readFloat();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeFloat(mSize);
	}

	@Override
	public void restore() {
		super.restore();
	}
}
