/*
 * Adds a fade-in and fade-out to the clickable text: show and hide start a ramp of the text alpha
 * over 250 units of the elapsed time passed to update. Drawing is skipped while the alpha is
 * exactly zero.
 */
package com.torbetor.wormholegame.ui;

public class FadingTextButton extends ClickableText{
	private boolean mShow = false;
	private boolean mFading = false;
	private float mFade = 0.0f;
	private long mTime = 0;
	
	public FadingTextButton(String value, float scale) {
		super(value, scale);
	}
	
	public void show(){
		// Repeated show calls are ignored while already shown; otherwise the ramp timer restarts.
		if(!mShow){
			mFading = true;
			mShow = true;
			mTime = 0;
		}
	}
	
	public void hide(){
		if(mShow){
			mFading = true;
			mShow = false;
			mTime = 0;
		}
	}
	
	@Override
	public void update(long time){
		if(!mFading){
			return;
		}
		
		mTime += time;
		// Progress is the time since show or hide divided by 250: after 100, t = 0.4, so the alpha
		// is 0.4 when showing and 0.6 when hiding.
		float t = mTime / 250.0f;
		
		if(mShow){
			if(t < 1.0f){
				mFade = t;
			}
			else{
				mFade = 1.0f;
				mFading = false;
			}
		}
		else{
			if(t < 1.0f){
				mFade = 1.0f - t;
			}
			else{
				mFade = 0.0f;
				mFading = false;
			}
		}

		// Writing only alpha keeps the text color; mFade starts at 0, so the text stays undrawn
		// until show.
		mText.RGBA[3] = mFade;
	}
	
	@Override
	public void draw(){
		// An exact comparison works because a finished hide assigns exactly 0.0f.
		if(mFade != 0.0f){
			super.draw();
		}
	}
}
