/*
 * These tests drive the game from the main menu into its side screens with touches, then read the
 * screens' private fields by reflection. Medals earned in shared preferences and scores written to
 * the database beforehand decide what the screens show. Earning must happen before a screen is
 * opened. The Medals test checks order, locks, colours and the text shown for a tapped medal. The
 * High Scores test checks ranking, and the Hangar test checks stepping through ships and which
 * ones can be selected. The chosen ship is stored in Prefs and then flown by the next
 * single-player game. The Credits test checks the text and its centring.
 */
package com.torbetor.wormholegame.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.torbetor.wormholegame.Play;
import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.R;
import com.torbetor.wormholegame.Touch;
import com.torbetor.wormholegame.achievements.Medals.MedalType;
import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.database.DataSource;
import com.torbetor.wormholegame.lists.ClickableMedalsRow;
import com.torbetor.wormholegame.player.FastShip;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.ui.PreparedText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The menu's own screens, reached by touches from the main menu: Medals, High Scores, Hangar and
 * Credits. The host's display matches the 1280x720 surface that Play sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/** Half the view's width in the menu's own space; side screens sit at +-2 * HALF. */
	private static final float HALF = (float) Play.WIDTH / Play.HEIGHT / 2;

	/** Taps a point of the menu's own space while the camera shows the screen at viewX. */
	private static void tap(float viewX, float x, float y) {
		// Touch coordinates are twice the menu's own. Subtracting viewX makes the point relative
		// to the screen the camera shows. For example, Select at view + 0.4, -0.275 becomes a tap
		// at (0.8, -0.55).
		Touch.tap(2 * (x - viewX), 2 * y);
	}

	private static String text(Object owner, String field) {
		PreparedText text = ReflectionHelpers.getField(owner, field);
		return text.text;
	}

	/**
	 * Each earned medal is stored as a true boolean under its enum name. The commit writes it
	 * before the next step reads it.
	 */
	private static void earn(MedalType... medals) {
		for (MedalType medal : medals)
			Play.activity.getSharedPreferences("WORMHOLE_MEDALS", 0).edit()
					.putBoolean(medal.toString(), true).commit();
	}

	@Test
	public void medalsListEveryMedalGreyWithLockUntilEarnedAndATapShowsItsText() {
		MainMenu menu = MainMenuTest.menu(MainMenuTest.toMenu());
		// The medal is earned after the menu is up but before the Medals screen opens, which is
		// when the screen reads the preferences.
		earn(MedalType.NOSTALGIA);
		MainMenuTest.button(0);
		// Single, then its second button, Medals.
		MainMenuTest.button(1);
		assertEquals(MainMenu.State.MEDALS, menu.getState());

		MedalsScreen screen = ReflectionHelpers.getField(menu, "mMedals");
		List<MedalType> listed = new ArrayList<>();
		for (ClickableMedalsRow row : ReflectionHelpers.<List<ClickableMedalsRow>>getField(screen, "mRows")) {
			MedalType[] types = ReflectionHelpers.getField(row, "mTypes");
			boolean[] locked = ReflectionHelpers.getField(row, "mLocked");
			float[][] colors = ReflectionHelpers.getField(row, "mColors");
			for (int i = 0; i < types.length; i++) {
				// Slots in a row can be null and are skipped, such as the unused places in a last
				// row that is not full.
				if (types[i] == null)
					continue;
				listed.add(types[i]);
				boolean earned = types[i] == MedalType.NOSTALGIA;
				assertEquals(types[i].toString(), !earned, locked[i]);
				// Colours must match exactly: white once earned, dark grey while locked.
				assertArrayEquals(earned ? Colors.WHITE : Colors.DARK_GREY, colors[i], 0);
			}
		}
		// Every medal is listed once, in enum declaration order.
		assertEquals(Arrays.asList(MedalType.values()), listed);

		// Four to a row, 0.233 apart from x 1.083, rows 0.24 apart from y 0.225: WORMHOLE_OF_DEATH
		// is the second of the second row.
		tap(2 * HALF, 1.317f, -0.015f);
		assertEquals(Play.activity.getString(R.string.wormhole_of_death_name), text(screen, "mName"));
		assertEquals(Play.activity.getString(R.string.wormhole_of_death_description),
				text(screen, "mDescription"));
	}

	@Test
	public void highScoresListTheLocalScoresHighestFirst() {
		// The scores are stored out of order before the game starts, so the High Scores screen has
		// to sort them.
		DataSource source = new DataSource(RuntimeEnvironment.getApplication());
		source.open();
		source.createScore(500, "Ann");
		source.createScore(2000, "Bob");
		source.createScore(1000, "Cid");
		MainMenu menu = MainMenuTest.menu(MainMenuTest.toMenu());
		MainMenuTest.button(0);
		// Single, then its third button, High Scores.
		MainMenuTest.button(2);
		assertEquals(MainMenu.State.SCORES, menu.getState());

		HighScores scores = ReflectionHelpers.getField(menu, "mScores");
		List<?> rows = ReflectionHelpers.getField(ReflectionHelpers.getField(scores, "mList"), "mRows");
		List<String> shown = new ArrayList<>();
		for (Object row : rows) {
			float[] color = ReflectionHelpers.getField(row, "mColor");
			// Alpha 1: each row is drawn fully opaque.
			assertEquals(1, color[3], 0);
			shown.add(text(ReflectionHelpers.getField(row, "mNumber"), "text") + " "
					+ text(ReflectionHelpers.getField(row, "mName"), "text") + " "
					+ text(ReflectionHelpers.getField(row, "mScore"), "text"));
		}
		// Rows are ranked from 1, from the highest score down.
		assertEquals(Arrays.asList("1. Bob 2000", "2. Cid 1000", "3. Ann 500"), shown);
	}

	@Test
	public void hangarStepsThroughShipsSelectsOnlyUnlockedOnesAndTheGameFliesIt() {
		FlowManager flowManager = MainMenuTest.toMenu();
		MainMenu menu = MainMenuTest.menu(flowManager);
		// These medals are earned before the Hangar opens. With them the fast ship can be
		// selected, while the slow one stays locked.
		earn(MedalType.RANK_II, MedalType.SPEED_RACER, MedalType.FULL_THROTTLE);
		MainMenuTest.button(0);
		MainMenuTest.button(3);
		assertEquals(MainMenu.State.HANGAR, menu.getState());
		Hangar hangar = ReflectionHelpers.getField(menu, "mHangar");
		float view = 2 * HALF;
		// The arrows sit 0.1 inside the screen's edges, and Select sits right of centre, below it.
		float arrowX = HALF - 0.1f, selectX = 0.4f, selectY = -0.275f;

		assertEquals(Play.activity.getString(R.string.basic_name), text(hangar, "mShipName"));
		assertEquals(Play.activity.getString(R.string.basic_description), text(hangar, "mDescription"));
		// The right arrow steps forward: basic, then fast, then slow.
		tap(view, view + arrowX, 0);
		assertEquals(Play.activity.getString(R.string.fast_name), text(hangar, "mShipName"));
		assertEquals(Play.activity.getString(R.string.fast_description), text(hangar, "mDescription"));
		tap(view, view + arrowX, 0);
		assertEquals(Play.activity.getString(R.string.slow_name), text(hangar, "mShipName"));
		assertEquals(Play.activity.getString(R.string.slow_locked), text(hangar, "mDescription"));

		// The slow ship is locked: Select does nothing, nor does the gamepad's Confirm.
		tap(view, view + selectX, selectY);
		// The gamepad's Confirm is tried as well as the Select tap.
		Touch.key(KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(MainMenu.State.HANGAR, menu.getState());
		// No "Ship" key is written while the shown ship is locked.
		assertFalse(Prefs.get().contains("Ship"));

		tap(view, view - arrowX, 0);
		assertEquals(Play.activity.getString(R.string.fast_name), text(hangar, "mShipName"));
		tap(view, view + selectX, selectY);
		// Selecting stores the ship's name and returns to the Single menu.
		assertEquals("FAST_SHIP", Prefs.get().getString("Ship", null));
		assertEquals(MainMenu.State.SINGLE, menu.getState());

		// Waits out the transition before tapping Play, so the new game reads the stored ship.
		Play.frames(600);
		MainMenuTest.button(0);
		Object engine = ReflectionHelpers.getField(flowManager, "mGameEngine");
		PlayerShip player = ReflectionHelpers.getField(engine, "mPlayerShip");
		assertEquals("GAME_SINGLE", ReflectionHelpers.getField(flowManager, "mState").toString());
		assertTrue(player.getShip() instanceof FastShip);
	}

	@Test
	public void creditsShowTheirText() {
		MainMenu menu = MainMenuTest.menu(MainMenuTest.toMenu());
		// Credits is the main menu's fourth button.
		MainMenuTest.button(3);
		assertEquals(MainMenu.State.CREDITS, menu.getState());

		PreparedText credits = ReflectionHelpers.getField(ReflectionHelpers.getField(menu, "mCredits"), "mText");
		assertEquals("Design, Graphics, Programming\nAlex Doe\n\nMusic\nSam Roe", credits.text);
		// The blank line between the two sections counts, so four newlines give five lines.
		assertEquals(5, credits.lines);
		// Centred on the camera's view of the Credits screen.
		assertEquals((float) ReflectionHelpers.getField(menu, "mViewX"), credits.position.x, 1e-4);
	}
}
