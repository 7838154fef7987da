package com.torbetor.wormholegame.menu;

import static android.view.KeyEvent.KEYCODE_BUTTON_A;
import static android.view.KeyEvent.KEYCODE_BUTTON_SELECT;
import static android.view.KeyEvent.KEYCODE_BUTTON_X;
import static android.view.KeyEvent.KEYCODE_BUTTON_Y;
import static android.view.MotionEvent.AXIS_RX;
import static android.view.MotionEvent.AXIS_RY;
import static android.view.MotionEvent.AXIS_RZ;
import static android.view.MotionEvent.AXIS_X;
import static android.view.MotionEvent.AXIS_Y;
import static android.view.MotionEvent.AXIS_Z;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.InputDevice;

import com.torbetor.wormholegame.Play;
import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.R;
import com.torbetor.wormholegame.Touch;
import com.torbetor.wormholegame.basic.MusicManager;
import com.torbetor.wormholegame.game.GameEngine;
import com.torbetor.wormholegame.input.GamePad;
import com.torbetor.wormholegame.input.GamePadTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Settings screen's rows and gamepad mapping, touched at their pixels, and the music of the
 * menus and the waves.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Taps a point of the Settings screen, given from its centre: the menu shows it at (x/2 +
	 * viewX, y/2) with the camera on the screen's centre. Its list's rows sit at y 0.275 (Play
	 * Music), 0.175 (Notifications), 0.075 (Vibrate), -0.125 (the volume bar), -0.325 (the stick
	 * size bar) and -0.4435 (Map Gamepad).
	 */
	private static void tap(float x, float y) {
		// Touch coordinates are twice the screen's own, because the menu draws it at half size.
		Touch.tap(2 * x, 2 * y);
	}

	/** The volume and joystick bars run 1.05 wide from 0.525 left of the centre. */
	private static void slide(float value, float barY) {
		// For example, a value of 0.25 taps at x = -0.525 + 0.2625 = -0.2625.
		tap(-0.525f + 1.05f * value, barY);
	}

	private static ShadowMediaPlayer music() {
		MediaPlayer player = ReflectionHelpers.getStaticField(MusicManager.class, "mMusic");
		return shadowOf(player);
	}

	/**
	 * A new process starts without a player or a gamepad; the host keeps the app's statics from
	 * one test to the next.
	 */
	@Before
	public void freshProcess() {
		// Robolectric keeps these statics between tests, so each test starts from what a new
		// process would hold.
		ReflectionHelpers.setStaticField(MusicManager.class, "mMusic", null);
		ReflectionHelpers.setStaticField(MusicManager.class, "mCurrentTrack", null);
		ReflectionHelpers.setStaticField(MusicManager.class, "mQueuedTrack", null);
		ReflectionHelpers.setStaticField(MusicManager.class, "mVolume", 1f);
		ReflectionHelpers.setStaticField(MusicManager.class, "mMaxVolume", 1f);
		GamePad.CurrentInputDevice = null;
	}

	@Test
	public void rowsStoreTheirSettingsAndTakeEffect() {
		FlowManager flowManager = MainMenuTest.toMenu();
		MainMenuTest.button(2);
		SharedPreferences prefs = Prefs.get();

		tap(0, 0.275f);
		assertFalse(prefs.getBoolean("Music", true));
		// Turning music off pauses the player rather than stopping it.
		assertEquals(State.PAUSED, music().getState());
		tap(0, 0.275f);
		assertEquals(State.STARTED, music().getState());

		slide(0.25f, -0.125f);
		assertEquals(0.25f, music().getLeftVolume(), 0.01f);
		assertEquals(0.25f, prefs.getFloat("Volume", 1), 0.01f);

		// Vibrate takes touches only while Notifications is on.
		tap(0, 0.175f);
		assertFalse(prefs.getBoolean("Notifications", true));
		tap(0, 0.075f);
		// With Notifications off, the Vibrate tap is ignored and nothing is stored.
		assertFalse(prefs.contains("Vibrate"));
		tap(0, 0.175f);
		tap(0, 0.075f);
		assertTrue(prefs.getBoolean("Notifications", false));
		// Vibrate defaults to on, so one tap stores false.
		assertFalse(prefs.getBoolean("Vibrate", true));

		// A stick size of 0.8 gives the game's sticks a radius of 0.8 * 0.5 + 0.1, 60% of it usable.
		slide(0.8f, -0.325f);
		assertEquals(0.8f, prefs.getFloat("Joystick", 0), 0.01f);
		tap(0, 0.275f); // Music off for the next start.
		Play.renderer.onBackPressed();
		Play.frames(600);
		GameEngine game = GamePadTest.toGame(flowManager);
		// mRadious is the usable part of the stick: 60% of 0.5 is 0.3.
		assertEquals(0.3f, (float) ReflectionHelpers.getField(ReflectionHelpers.getField(game, "mLeftStick"), "mRadious"), 0.01f);

		// The next start keeps the music off, at the stored volume.
		freshProcess();
		MainMenuTest.toMenu();
		// With Music off, the player is prepared but not started.
		assertEquals(State.PREPARED, music().getState());
		assertEquals(0.25f, music().getLeftVolume(), 0.01f);
	}

	@Test
	public void gamepadMappingStoresAxesAndKeysAndTheGameUsesThem() {
		FlowManager flowManager = MainMenuTest.toMenu();
		// The pad has six axes, so each stick's two axes can be told apart.
		InputDevice pad = GamePadTest.gamePad(AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ, AXIS_RX, AXIS_RY);
		MainMenuTest.button(2);
		tap(0, -0.4435f);
		SharedPreferences prefs = Prefs.get();

		// Up, then right, on the right stick; the second push counts only once the stick was at rest.
		GamePadTest.stick(pad, AXIS_RY, -1);
		GamePadTest.stick(pad, AXIS_RX, -1);
		// Right is ignored while the stick is still pushed up from the step before.
		assertFalse(prefs.contains("Move X"));
		GamePadTest.stick(pad);
		GamePadTest.stick(pad, AXIS_RX, -1);
		GamePadTest.stick(pad);
		// Up, then right, on the left stick to shoot.
		GamePadTest.stick(pad, AXIS_Y, 1);
		GamePadTest.stick(pad);
		GamePadTest.stick(pad, AXIS_X, 1);
		// The three keys are taken in order as Confirm, Back and Pause.
		Touch.key(KEYCODE_BUTTON_X);
		Touch.key(KEYCODE_BUTTON_Y);
		Touch.key(KEYCODE_BUTTON_SELECT);

		assertEquals(AXIS_RY, prefs.getInt("Move Y", -1));
		// Up was given as -1 on the move stick, so that axis is stored inverted. The +1 pushes on
		// the shoot stick are stored not inverted.
		assertTrue(prefs.getBoolean("Inv Move Y", false));
		assertEquals(AXIS_RX, prefs.getInt("Move X", -1));
		assertTrue(prefs.getBoolean("Inv Move X", false));
		assertEquals(AXIS_Y, prefs.getInt("Shoot Y", -1));
		assertFalse(prefs.getBoolean("Inv Shoot Y", true));
		assertEquals(AXIS_X, prefs.getInt("Shoot X", -1));
		assertFalse(prefs.getBoolean("Inv Shoot X", true));
		assertEquals(KEYCODE_BUTTON_X, prefs.getInt("Confirm", -1));
		assertEquals(KEYCODE_BUTTON_Y, prefs.getInt("Back", -1));
		assertEquals(KEYCODE_BUTTON_SELECT, prefs.getInt("Pause", -1));

		// The new Back leaves Settings; in a game the right stick, pushed the way that was right,
		// moves right, the left stick shoots, and the new Pause pauses.
		Touch.key(KEYCODE_BUTTON_Y);
		Play.frames(600);
		GameEngine game = GamePadTest.toGame(flowManager);
		float x = GamePadTest.shipX(game);
		// -1 on RX was recorded as right, so the ship's x must grow.
		GamePadTest.stick(pad, AXIS_RX, -1, AXIS_Y, 1);
		Play.frames(300);
		assertTrue(GamePadTest.shipX(game) > x);
		assertTrue(GamePadTest.shooting(game));
		Touch.key(KEYCODE_BUTTON_SELECT);
		assertEquals("PAUSED", GamePadTest.state(game));
	}

	@Test
	public void menusPlayTheMainTrackAndWavesTheTrackTheyNameThroughTheFade() {
		FlowManager flowManager = MainMenuTest.toMenu();
		ShadowMediaPlayer main = music();
		assertEquals(R.raw.mainloop, main.getSourceResId());
		assertEquals(State.STARTED, main.getState());

		// Nine waves are too long to play here: the game is put at the end of wave 9, whose
		// last event lasts until the field is clear, so wave 10 and its track come next.
		GameEngine game = GamePadTest.toGame(flowManager);
		Object waves = ReflectionHelpers.getField(game, "mWaveEngine");
		// 8 stands for wave 9, and event 3 is its last event.
		ReflectionHelpers.setField(waves, "mWave", 8);
		ReflectionHelpers.setField(waves, "mEvent", 3);
		Play.frames(2500);
		// Partway through the fade, the old track plays at a volume between full and silent.
		assertTrue(main.getLeftVolume() > 0.1f && main.getLeftVolume() < 0.9f);
		assertEquals(State.STARTED, main.getState());
		Play.frames(1500);
		// The old track is stopped and released.
		assertEquals(State.END, main.getState());
		assertEquals(R.raw.secondloop, music().getSourceResId());
		assertEquals(State.STARTED, music().getState());
		Play.frames(2000);
		// The new track fades up to full volume.
		assertEquals(1f, music().getLeftVolume(), 0.01f);

		// Back in the menus the main track returns.
		Play.renderer.onBackPressed();
		Touch.key(KEYCODE_BUTTON_A);
		Play.frames(4500);
		assertEquals("MENU", GamePadTest.state(flowManager));
		assertEquals(R.raw.mainloop, music().getSourceResId());
		assertEquals(State.STARTED, music().getState());
	}
}
