package com.torbetor.wormholegame.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torbetor.wormholegame.Play;
import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.Touch;
import com.torbetor.wormholegame.game.GameEngine;
import com.torbetor.wormholegame.menu.FlowManager;
import com.torbetor.wormholegame.menu.MainMenuTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A gamepad in a single-player game, with the default mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePadTest {
	/** A gamepad whose sticks report the given axes, from -1 to 1 with a flat of 0.1. */
	public static InputDevice gamePad(int... axes) {
		// The id is what each event from stick() carries as its device id.
		InputDevice.Builder pad = new InputDevice.Builder().setId(7).setName("Gamepad")
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		for (int axis : axes)
			pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0);
		return pad.build();
	}

	/**
	 * Sends the pad's sticks through the view, as (axis, value) pairs with every other axis at
	 * rest, and runs 100 ms.
	 */
	public static void stick(InputDevice pad, float... axisValues) {
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		// Even entries are axis ids cast back to int, odd ones their values; an odd count overruns
		// the array. Axes not named stay at 0.
		for (int i = 0; i < axisValues.length; i += 2)
			coords.setAxisValue((int) axisValues[i], axisValues[i + 1]);
		long now = SystemClock.uptimeMillis();
		// One pointer, ACTION_MOVE from a joystick source, as a stick movement arrives.
		MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, pad.getId(), 0,
				InputDevice.SOURCE_JOYSTICK, 0);
		// The host's events find no device by their id; Robolectric gives them one this way.
		shadowOf(e).setDevice(pad);
		((View) Play.view).onGenericMotionEvent(e);
		// Recycled once dispatched, so nothing may hold the event after onGenericMotionEvent
		// returns.
		e.recycle();
		Play.frames(100);
	}

	/** Single, then Play, from the main menu; the tutorial was seen in an earlier game. */
	public static GameEngine toGame(FlowManager flowManager) {
		// With the tutorial marked as seen, the game is expected to be in RUN as soon as Play is
		// tapped.
		Prefs.get().edit().putBoolean("Game Tutorial", true).commit();
		// Single is the main menu's first button, and Play is the first in the Single screen.
		MainMenuTest.button(0);
		MainMenuTest.button(0);
		return ReflectionHelpers.getField(flowManager, "mGameEngine");
	}

	public static String state(Object o) {
		return ReflectionHelpers.getField(o, "mState").toString();
	}

	public static float shipX(GameEngine game) {
		Object ship = ReflectionHelpers.getField(game, "mPlayerShip");
		return ReflectionHelpers.<com.torbetor.wormholegame.geometry.Vec2f>getField(ship, "mPosition").x;
	}

	public static boolean shooting(GameEngine game) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(game, "mLaser"), "mActive");
	}

	/** A new process has no device yet; the host keeps GamePad's statics between tests. */
	@Before
	public void noDeviceYet() {
		GamePad.CurrentInputDevice = null;
	}

	@Test
	public void sticksMoveAndShootStartPausesBackAsksAndConfirmAnswers() {
		FlowManager flowManager = MainMenuTest.toMenu();
		// Left stick on X and Y, right stick on Z and RZ.
		InputDevice pad = gamePad(MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ);
		GameEngine game = toGame(flowManager);
		assertEquals("GAME_SINGLE", state(flowManager));
		assertEquals("RUN", state(game));

		float x = shipX(game);
		stick(pad, MotionEvent.AXIS_X, 1, MotionEvent.AXIS_Z, 1);
		// The sticks keep their last values until the next event, so the ship moves right and
		// fires for these frames too.
		Play.frames(300);
		assertTrue(shipX(game) > x);
		assertTrue(shooting(game));
		// No pairs: every axis returns to 0, which must stop the laser.
		stick(pad);
		assertFalse(shooting(game));

		Touch.key(KeyEvent.KEYCODE_BUTTON_START);
		assertEquals("PAUSED", state(game));
		// Back resumes the paused game and asks to return to the menu; Confirm says yes.
		Touch.key(KeyEvent.KEYCODE_BUTTON_B);
		assertEquals("EXIT", state(game));
		Touch.key(KeyEvent.KEYCODE_BUTTON_A);
		// Time for the game to close and the menu to come back before the state is read.
		Play.frames(300);
		assertEquals("MENU", state(flowManager));
	}
}
