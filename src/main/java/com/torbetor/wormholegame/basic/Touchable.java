/*
 * Input contract where each method returns true when the event was consumed, which StatsDialog
 * uses to stop passing touches on.
 */
package com.torbetor.wormholegame.basic;

import android.view.MotionEvent;

public interface Touchable {
	public boolean onTouchDown(int pointer, float x, float y);
	public boolean onTouchUp(int pointer);
	public boolean onTouchMove(int pointer, float x, float y);
	
	public boolean onJoystickChanged(MotionEvent event);
	
	public boolean onKeyDown(int keyCode);
	public boolean onKeyUp(int keyCode);
}
