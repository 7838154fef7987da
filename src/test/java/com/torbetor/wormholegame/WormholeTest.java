/*
 * Drives the launched app through Play's host and reads the flow state's name by reflection. It
 * checks the toast, the started store activity and the state names against what the user would
 * see.
 */
package com.torbetor.wormholegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the app: the licence check, and the splash giving way to the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WormholeTest {

	static String state() {
		Object flowManager = ReflectionHelpers.getField(Play.renderer, "mFlowManager");
		return ReflectionHelpers.getField(flowManager, "mState").toString();
	}

	@Test
	public void refusedLicenceShowsToastOpensStoreAndFinishes() {
		Wormhole activity = Play.start();
		// Runs the tasks queued on the main looper, so the effects the checks look for have
		// happened before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowToast.showedToast("Licensing checked failed. Please purchase the game."));
		assertEquals("market://details?id=com.torbetor.wormholegame",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashGivesWayToMainMenu() {
		Play.start();
		// After 2.9 s of frames the splash still shows; 1.5 s more, 4.4 s in all, reaches the
		// menu.
		Play.frames(2900);
		assertEquals("SPLASH", state());
		Play.frames(1500);
		assertEquals("MENU", state());
	}
}
