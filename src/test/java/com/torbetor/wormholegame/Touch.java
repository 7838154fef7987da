package com.torbetor.wormholegame;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input for tests, given as a person would: touches at the pixels of a point of the screen's GL
 * space (x from -ratio to ratio, y from 1 at the top to -1), and keys, through the game's view.
 */
public class Touch {

	public static float pixelX(float glX) {
		// E.g. glX = 0 gives (0 + 1.778) * 360 = 640, the middle; glX = -ratio gives 0.
		return (glX + (float) Play.WIDTH / Play.HEIGHT) * Play.HEIGHT / 2;
	}

	public static float pixelY(float glY) {
		// Flipped, since pixel rows grow downward: 1 gives 0, -1 gives 720.
		return (1 - glY) * Play.HEIGHT / 2;
	}

	public static void send(int action, float glX, float glY) {
		long now = SystemClock.uptimeMillis();
		// A single pointer, with meta state 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, pixelX(glX), pixelY(glY), 0);
		Play.view.onTouchEvent(e);
		e.recycle();
	}

	/** Touches the point, holds it for two frames and lets go, then runs a few frames. */
	public static void tap(float glX, float glY) {
		send(MotionEvent.ACTION_DOWN, glX, glY);
		// Held for two frames of 16 ms.
		Play.frames(32);
		send(MotionEvent.ACTION_UP, glX, glY);
		Play.frames(100);
	}

	/** Presses and releases a key, as a gamepad sends it. */
	public static void key(int keyCode) {
		Play.view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		Play.frames(32);
		Play.view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Play.frames(100);
	}
}
