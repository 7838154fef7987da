package com.torbetor.wormholegame.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbetor.wormholegame.Play;
import com.torbetor.wormholegame.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main menu's buttons and Back, touched at their pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Starts the game and runs it past the splash into the main menu. */
	public static FlowManager toMenu() {
		Play.start();
		// 4600 ms of frames so the splash has ended before the menu is read.
		Play.frames(4600);
		return ReflectionHelpers.getField(Play.renderer, "mFlowManager");
	}

	public static MainMenu menu(FlowManager flowManager) {
		return ReflectionHelpers.getField(flowManager, "mMenu");
	}

	/** The menu's four buttons sit at (-0.35, 0), (0.35, 0), (-0.35, -0.25), (0.35, -0.25) of its half-size space. */
	public static void button(int i) {
		// Touch points are twice the menu's half-size coordinates: -0.35 becomes -0.7 and -0.25
		// becomes -0.5. Even indices are the left column, 0 and 1 the top row.
		Touch.tap(i % 2 == 0 ? -0.7f : 0.7f, i < 2 ? 0 : -0.5f);
		// Lets the screen change finish before the next tap or check.
		Play.frames(600);
	}

	private static List<String> texts(MainMenu menu) {
		List<String> texts = new ArrayList<>();
		for (Object button : ReflectionHelpers.<Object[]>getField(menu, "mButtons"))
			texts.add(ReflectionHelpers.getField(button, "mMessage"));
		return texts;
	}

	@Test
	public void buttonsOpenTheirScreensAndBackReturns() {
		FlowManager flowManager = toMenu();
		MainMenu menu = menu(flowManager);
		// The order matches button(i): 0 Single, 1 Online, 2 Settings, 3 Credits.
		assertEquals(Arrays.asList("Single", "Online", "Settings", "Credits"), texts(menu));

		button(0);
		assertEquals(MainMenu.State.SINGLE, menu.getState());
		assertEquals(Arrays.asList("Play", "Medals", "High Scores", "Hangar"), texts(menu));
		// From a sub-screen Back is handled, so it returns true and goes to MAIN.
		assertTrue(Play.renderer.onBackPressed());
		assertEquals(MainMenu.State.MAIN, menu.getState());
		// Lets the return to the main menu finish before the next tap.
		Play.frames(600);

		button(2);
		assertEquals(MainMenu.State.SETTINGS, menu.getState());
		assertTrue(Play.renderer.onBackPressed());
		Play.frames(600);
		button(3);
		assertEquals(MainMenu.State.CREDITS, menu.getState());
		assertTrue(Play.renderer.onBackPressed());
		Play.frames(600);

		// In the main menu back is not used, so the activity finishes.
		assertEquals(MainMenu.State.MAIN, menu.getState());
		assertFalse(Play.renderer.onBackPressed());
	}
}
