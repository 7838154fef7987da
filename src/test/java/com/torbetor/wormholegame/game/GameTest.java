package com.torbetor.wormholegame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbetor.wormholegame.Play;
import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.Touch;
import com.torbetor.wormholegame.Wormhole;
import com.torbetor.wormholegame.achievements.GameStats;
import com.torbetor.wormholegame.achievements.StatsDialog;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.enemies.BasicEnemy;
import com.torbetor.wormholegame.enemies.DividerEnemy;
import com.torbetor.wormholegame.enemies.Enemies;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.menu.FlowManager;
import com.torbetor.wormholegame.menu.MainMenuTest;
import com.torbetor.wormholegame.player.Laser;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.player.Shot;
import com.torbetor.wormholegame.powerups.ExtraLife;
import com.torbetor.wormholegame.powerups.PowerUp;
import com.torbetor.wormholegame.ui.BasicDialog;
import com.torbetor.wormholegame.ui.OptionDialog;
import com.torbetor.wormholegame.ui.PreparedText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The single-player game, played from the main menu with touches at the sticks' pixels: the
 * tutorial, waves, sticks, score, power-ups, lives and the continue offer; game over; pause and
 * the saved game; the activity recreated mid-game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	// The sticks' radius is 0.35 (Prefs "Joystick" 0.5), their centres one radius and 0.075 in from
	// the bottom corners, and a stick travels 0.6 of its radius.
	private static final float RATIO = (float) Play.WIDTH / Play.HEIGHT;
	/**
	 * With RATIO 1.778: LEFT_X = -1.353, RIGHT_X = 1.353, STICK_Y = -1 + 0.075 + 0.35 = -0.575,
	 * TRAVEL = 0.6 * 0.35 = 0.21.
	 */
	private static final float LEFT_X = -RATIO + 0.425f, RIGHT_X = RATIO - 0.425f, STICK_Y = -0.575f, TRAVEL = 0.21f;
	/**
	 * Shared by the helpers as the centred push, so nothing may change it.
	 */
	private static final Vec2f CENTRE = new Vec2f();

	/**
	 * Starts the app, waits out the splash and presses Single, then Play.
	 */
	private static GameEngine startGame() {
		MainMenuTest.toMenu();
		MainMenuTest.button(0);
		MainMenuTest.button(0);
		return engine();
	}

	private static FlowManager flow() {
		return ReflectionHelpers.getField(Play.renderer, "mFlowManager");
	}

	private static GameEngine engine() {
		return ReflectionHelpers.getField(flow(), "mGameEngine");
	}

	private static <T> T get(Object o, String field) {
		return ReflectionHelpers.getField(o, field);
	}

	private static String state(Object o) {
		return get(o, "mState").toString();
	}

	private static Vec2f towards(Vec2f from, Vec2f to) {
		Vec2f d = new Vec2f(to.x - from.x, to.y - from.y);
		// Equal points give a zero vector, which setLength leaves zero: the stick stays centred.
		d.setLength(1);
		return d;
	}

	private static void dismissTutorial() {
		Play.frames(3100);
		Touch.tap(0, 0);
	}

	/** One touch event with a finger on each stick, pushed the given ways. */
	private static void sticks(int action, Vec2f move, Vec2f aim) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		// Each push is scaled by TRAVEL, so a length of 1 is a full push.
		float[][] at = { { LEFT_X + move.x * TRAVEL, STICK_Y + move.y * TRAVEL },
				{ RIGHT_X + aim.x * TRAVEL, STICK_Y + aim.y * TRAVEL } };
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids 0 and 1 must match those of the fingers that holdSticks put down.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = Touch.pixelX(at[i][0]);
			coords[i].y = Touch.pixelY(at[i][1]);
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers, then meta 0, buttons 0, precision 1 and 1, device 0, edge flags 0, source
		// 0, flags 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		((View) Play.view).onTouchEvent(e);
		e.recycle();
	}

	private static void holdSticks() {
		Touch.send(MotionEvent.ACTION_DOWN, LEFT_X, STICK_Y);
		// The first finger goes down alone; the second goes down as pointer index 1, shifted into
		// the action's index bits.
		sticks(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), CENTRE, CENTRE);
	}

	private static void releaseSticks() {
		// Released in the reverse order of holdSticks: pointer 1 first, then the last finger with
		// ACTION_UP.
		sticks(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), CENTRE, CENTRE);
		Touch.send(MotionEvent.ACTION_UP, LEFT_X, STICK_Y);
	}

	/**
	 * Plays with both sticks held until done or the time is up: the right stick aims at the nearest
	 * enemy but the spared kind, and the left one steers to a power-up on the field if told to
	 * collect, rounding the wormhole when near it.
	 */
	private static void play(long millis, boolean collect, Enemies.EnemyType spare, BooleanSupplier done) {
		GameEngine engine = engine();
		PlayerShip ship = get(engine, "mPlayerShip");
		Enemies enemies = get(engine, "mEnemies");
		List<PowerUp> powerUps = get(get(engine, "mPowerUps"), "mPowerUps");
		// Steps of 32 ms, checking done before each step.
		for (long t = 0; t < millis && !done.getAsBoolean(); t += 32) {
			Vec2f at = ship.getCenter(), vortex = ((Vortex) get(engine, "mVortex")).getCenter(), move = CENTRE, aim = CENTRE;
			float nearest = Float.MAX_VALUE;
			for (BasicEnemy e : enemies.getList()) {
				// A null spare spares no kind.
				if (e.mActive && e.TYPE != spare && at.distance(e.getCenter()) < nearest) {
					nearest = at.distance(e.getCenter());
					aim = towards(at, e.getCenter());
				}
			}
			Vec2f target = collect && !powerUps.isEmpty() ? powerUps.get(0).getCenter() : null;
			if (at.distance(vortex) < 1.4f) {
				// Round the wormhole, on the side of the target, and a little away from it.
				Vec2f away = towards(vortex, at);
				// away turned 90 degrees counter-clockwise; the sign of the dot product picks the
				// side that faces the target.
				move = new Vec2f(-away.y, away.x);
				if (target != null && move.x * (target.x - at.x) + move.y * (target.y - at.y) < 0) {
					move.scale(-1);
				}
				// Half of away added, so the ship drifts outward while it rounds.
				move.addScaled(away, 0.5f);
				move.setLength(1);
			} else if (target != null) {
				move = towards(at, target);
			}
			sticks(MotionEvent.ACTION_MOVE, move, aim);
			Play.frames(32);
		}
	}

	/** Steers the ship into the wormhole with the left stick, lets go, and waits out the respawn. */
	private static void dieInWormhole() {
		GameEngine engine = engine();
		PlayerShip ship = get(engine, "mPlayerShip");
		Touch.send(MotionEvent.ACTION_DOWN, LEFT_X, STICK_Y);
		// At most 20 s of game clock.
		for (long t = 0; t < 20000 && !ship.isDead(); t += 32) {
			Vec2f d = towards(ship.getCenter(), ((Vortex) get(engine, "mVortex")).getCenter());
			Touch.send(MotionEvent.ACTION_MOVE, LEFT_X + d.x * TRAVEL, STICK_Y + d.y * TRAVEL);
			Play.frames(32);
		}
		assertTrue(ship.isDead());
		Touch.send(MotionEvent.ACTION_UP, LEFT_X, STICK_Y);
		// Waits out the respawn before the next move.
		Play.frames(3100);
	}

	/** The game over after four trips into the wormhole. */
	private static void loseAllLives() {
		for (int i = 0; i < 4; i++) {
			dieInWormhole();
		}
	}

	/** Gives the name that a high score asks for; then the stats' Continue starts a new game. */
	private static void nameAndContinue(GameEngine engine) {
		assertEquals("PROMPT_NAME", state(engine));
		ReflectionHelpers.<EditText>getField(engine, "mInput").setText("Ace");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("SHOW_STATS", state(engine));
		// The Continue row is tapped where its text sits.
		Vec2f row = ReflectionHelpers.<PreparedText>getField(get(get(engine, "mStatsDialog"), "mContinueRow"), "mText").position;
		Touch.tap(row.x, row.y);
		assertEquals("RUN", state(engine));
	}

	private static File saveFile() {
		return new File(RuntimeEnvironment.getApplication().getDir("gameSaves", Context.MODE_PRIVATE), "save");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void singlePlayerGame() {
		GameEngine engine = startGame();
		assertEquals("GAME_SINGLE", state(flow()));
		assertEquals("TUTORIAL", state(engine));
		// The tutorial stays for its 3 s, then a touch dismisses it for good.
		Touch.tap(0, 0);
		assertEquals("TUTORIAL", state(engine));
		dismissTutorial();
		assertEquals("RUN", state(engine));
		assertTrue(Prefs.get().getBoolean("Game Tutorial", false));

		WaveEngine waves = get(engine, "mWaveEngine");
		Play.frames(2100);
		// mWave counts from 0, so the banner shows mWave + 1.
		assertEquals(0, (int) get(waves, "mWave"));
		assertEquals("Wave 1", ReflectionHelpers.<Object>getField(get(waves, "mWaveBig"), "text"));

		// Left stick right, right stick up, at once: the ship moves right and the laser fires up.
		PlayerShip ship = get(engine, "mPlayerShip");
		holdSticks();
		sticks(MotionEvent.ACTION_MOVE, new Vec2f(1, 0), new Vec2f(0, 1));
		Play.frames(600);
		assertTrue(ship.getCenter().x > 0.2f);
		assertTrue(Math.abs(ship.getCenter().y) < 0.05f);
		boolean upward = false;
		for (Shot s : ((Laser) get(engine, "mLaser")).getShots()) {
			// A y speed above 3 counts as an upward shot.
			upward |= s.mActive && ReflectionHelpers.<Vec2f>getField(s, "mVelocity").y > 3;
		}
		assertTrue(upward);
		// A cancelled gesture lets go of both sticks.
		sticks(MotionEvent.ACTION_CANCEL, CENTRE, CENTRE);
		// An mID of -1 means no finger holds the stick.
		assertEquals(-1, (int) get(get(engine, "mLeftStick"), "mID"));
		assertEquals(-1, (int) get(get(engine, "mRightStick"), "mID"));
		holdSticks();

		// Shooting the waves' enemies scores, clears waves, and the power-ups they bring are taken.
		GameStats stats = get(engine, "mStats");
		// Up to 300 s of game clock.
		play(300000, true, null, () -> !stats.powerUps.isEmpty() || !"RUN".equals(state(engine)));
		releaseSticks();
		assertFalse(stats.powerUps.isEmpty());
		assertTrue((int) get(engine, "mScore") > 0);
		assertFalse(stats.enemiesKilled.isEmpty());
		int wave = get(waves, "mWave");
		assertTrue(wave >= 2);
		assertEquals("Wave " + (wave + 1), ReflectionHelpers.<Object>getField(get(waves, "mWaveBig"), "text"));

		// A hit costs a life.
		int lives = get(ship, "mLives");
		dieInWormhole();
		assertEquals(lives - 1, (int) get(ship, "mLives"));
		while ((int) get(ship, "mLives") > 0) {
			dieInWormhole();
		}
		// With the penalty's 100000 points to pay (no test plays that long), the last life offers
		// to continue.
		ReflectionHelpers.setField(engine, "mScore", 150000);
		dieInWormhole();
		assertEquals("CONTINUE", state(engine));
		assertEquals("Continue playing?\n\nScore penalty: -100000",
				ReflectionHelpers.<Object>getField(get(get(engine, "mContinueDialog"), "mMessage"), "text"));
		// The continue dialog's Yes.
		Touch.tap(-0.5f, -0.25f);
		assertEquals("RUN", state(engine));
		// 150000 - 100000.
		assertEquals(50000, (int) get(engine, "mScore"));
		// The revived ship comes back 2 s later (enemies on the field may take it again after).
		for (long t = 0; t < 2500 && ship.isDead(); t += 16) {
			Play.frames(16);
		}
		assertFalse(ship.isDead());
	}

	@Test
	public void gameOver() {
		GameEngine engine = startGame();
		// Ten games were played before this one.
		Prefs.get().edit().putInt("Game Plays", 10).commit();
		dismissTutorial();
		SharedPreferences medals = RuntimeEnvironment.getApplication().getSharedPreferences("WORMHOLE_MEDALS", 0);
		assertFalse(medals.getBoolean("SUICIDAL", false));
		loseAllLives();

		// The stats show, the medal for a life under 5 s is saved, and the plays count up.
		StatsDialog statsDialog = get(engine, "mStatsDialog");
		assertTrue(get(statsDialog, "mActive"));
		assertTrue(medals.getBoolean("SUICIDAL", false));
		assertEquals(11, Prefs.get().getInt("Game Plays", 0));
		// More plays than "Rate Plays" (10): the rate dialog. No triples the count.
		OptionDialog rate = get(flow(), "mRateGame");
		assertTrue(rate.isShown());
		// The rate dialog's No.
		Touch.tap(0.5f, -0.25f);
		// A Confirm key while it fades out answers nothing.
		Touch.key(KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(30, Prefs.get().getInt("Rate Plays", 0));
		Play.frames(300);
		assertFalse(rate.isShown());
		// Leaving the app at the name prompt and coming back asks for the name again.
		Instrumentation host = ReflectionHelpers.getField(Play.activity, "mInstrumentation");
		// Paused and resumed through the activity's own Instrumentation, as the system would do.
		host.callActivityOnPause(Play.activity);
		host.callActivityOnResume(Play.activity);
		Play.frames(100);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		nameAndContinue(engine);
		assertFalse(get(statsDialog, "mActive"));

		// After 30 plays it asks again; Yes opens the store, and it asks no more.
		Prefs.get().edit().putInt("Game Plays", 30).commit();
		shadowOf(Play.activity).clearNextStartedActivities();
		loseAllLives();
		assertTrue(rate.isShown());
		Touch.tap(-0.5f, -0.25f);
		idle();
		assertEquals(-1, Prefs.get().getInt("Rate Plays", 0));
		assertEquals("market://details?id=com.torbetor.wormholegame",
				shadowOf(Play.activity).getNextStartedActivity().getDataString());
		Play.frames(300);
		nameAndContinue(engine);
		loseAllLives();
		// 30 + 2 further games.
		assertEquals(32, Prefs.get().getInt("Game Plays", 0));
		assertFalse(rate.isShown());
	}

	@Test
	public void pauseAndSavedGame() {
		GameEngine engine = startGame();
		// Back in the tutorial saves the game too; Play brings it back with the tutorial shown.
		Play.renderer.onBackPressed();
		Play.frames(600);
		MainMenuTest.button(0);
		assertEquals("TUTORIAL", state(engine));
		assertTrue(get(get(engine, "mTutorial"), "mShown"));
		dismissTutorial();
		// The pause icon, top right, pauses; a touch anywhere resumes.
		Touch.tap(RATIO - 0.1f, 0.9f);
		assertEquals("PAUSED", state(engine));
		Touch.tap(0, 0);
		assertEquals("RUN", state(engine));
		// Back while paused, then No: the game runs, and the pause dialog closes too.
		Touch.tap(RATIO - 0.1f, 0.9f);
		Play.renderer.onBackPressed();
		// The back dialog's No.
		Touch.tap(0.5f, -0.25f);
		Play.frames(300);
		assertEquals("RUN", state(engine));
		assertFalse(ReflectionHelpers.<BasicDialog>getField(engine, "mDialog").isShown());
		// So does a gamepad's START.
		Touch.key(KeyEvent.KEYCODE_BUTTON_START);
		assertEquals("PAUSED", state(engine));
		Touch.tap(0, 0);
		assertEquals("RUN", state(engine));

		// Played until an Extra Life is on the field.
		List<PowerUp> powerUps = get(get(engine, "mPowerUps"), "mPowerUps");
		holdSticks();
		// && binds before ||: done is an Extra Life first in the list, or the game no longer
		// running.
		play(400000, false, null, () -> !powerUps.isEmpty() && powerUps.get(0) instanceof ExtraLife || !"RUN".equals(state(engine)));
		releaseSticks();
		assertTrue(powerUps.get(0) instanceof ExtraLife);
		int score = get(engine, "mScore");
		int wave = get(get(engine, "mWaveEngine"), "mWave");

		// Back asks to return to the menu: No plays on; Yes saves the game and returns.
		assertTrue(Play.renderer.onBackPressed());
		assertEquals("EXIT", state(engine));
		assertEquals("Return to the menu?\nYour game will be saved.",
				ReflectionHelpers.<Object>getField(get(get(engine, "mBackDialog"), "mMessage"), "text"));
		Touch.tap(0.5f, -0.25f);
		assertEquals("RUN", state(engine));
		// No saves nothing.
		assertFalse(saveFile().exists());
		Play.renderer.onBackPressed();
		GameStats stats = get(engine, "mStats");
		int time = stats.totalTime;
		String kills = stats.enemiesKilled.toString();
		assertTrue(time > 0);
		Touch.tap(-0.5f, -0.25f);
		assertTrue(saveFile().exists());
		Play.frames(600);
		assertEquals("MENU", state(flow()));

		// Play resumes it, paused, with its Extra Life, and the save is gone.
		MainMenuTest.button(0);
		assertEquals("GAME_SINGLE", state(flow()));
		assertEquals("PAUSED", state(engine));
		assertEquals(score, (int) get(engine, "mScore"));
		assertEquals(wave, (int) get(get(engine, "mWaveEngine"), "mWave"));
		assertTrue(ReflectionHelpers.<List<PowerUp>>getField(get(engine, "mPowerUps"), "mPowerUps").get(0) instanceof ExtraLife);
		// with its stats
		GameStats resumed = get(engine, "mStats");
		assertEquals(time, resumed.totalTime);
		assertEquals(kills, resumed.enemiesKilled.toString());
		assertFalse(saveFile().exists());
		Touch.tap(0, 0);
		assertEquals("RUN", state(engine));
		Play.frames(500);

		// The activity's pause saves the game as well.
		ReflectionHelpers.<Instrumentation>getField(Play.activity, "mInstrumentation").callActivityOnPause(Play.activity);
		assertEquals("PAUSED", state(engine));
		assertTrue(saveFile().exists());
	}

	/** The activity recreated from its saved state, which goes through a Parcel as the system's does. */
	private static void recreate() {
		Bundle saved = new Bundle();
		ReflectionHelpers.<Instrumentation>getField(Play.activity, "mInstrumentation").callActivityOnSaveInstanceState(Play.activity, saved);
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		// Rewound, or the read would start at the end of what was written.
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The restored bundle reaches the new activity's onCreate.
		Play.activity = Robolectric.buildActivity(Wormhole.class).setup(restored).get();
		// Play's host part for the new activity's view.
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) Play.activity.findViewById(android.R.id.content)).getChildAt(0);
		// Touch sends input through Play.view, so it must point at the new view.
		ReflectionHelpers.setStaticField(Play.class, "view", view);
		Play.renderer = ReflectionHelpers.getField(view, "mRenderer");
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, Play.WIDTH, Play.HEIGHT);
		Play.renderer.onSurfaceCreated(null, null);
		Play.renderer.onSurfaceChanged(null, Play.WIDTH, Play.HEIGHT);
	}

	private static int active(GameEngine engine) {
		int n = 0;
		for (BasicEnemy e : ReflectionHelpers.<Enemies>getField(engine, "mEnemies").getList()) {
			n += e.mActive ? 1 : 0;
		}
		return n;
	}

	/** Whether a divider's four children are fading in around it. */
	private static boolean splitting(GameEngine engine) {
		for (BasicEnemy e : ReflectionHelpers.<Enemies>getField(engine, "mEnemies").getList()) {
			// A non-null first child means the split has begun.
			if (e instanceof DividerEnemy && e.mActive && ReflectionHelpers.<Object[]>getField(e, "mChildren")[0] != null) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void recreatedActivityKeepsTheGame() {
		GameEngine engine = startGame();
		dismissTutorial();
		// Played, sparing the dividers, until one splits.
		holdSticks();
		play(700000, false, Enemies.EnemyType.DIVIDER, () -> splitting(engine) || !"RUN".equals(state(engine)));
		releaseSticks();
		assertTrue(splitting(engine));
		int score = get(engine, "mScore");
		int wave = get(get(engine, "mWaveEngine"), "mWave");
		int lives = get(get(engine, "mPlayerShip"), "mLives");
		int count = active(engine);

		recreate();
		GameEngine restored = engine();
		// A new engine, so everything checked below came through the bundle.
		assertTrue(restored != engine);
		assertEquals("GAME_SINGLE", state(flow()));
		assertEquals("RUN", state(restored));
		assertEquals(score, (int) get(restored, "mScore"));
		assertEquals(wave, (int) get(get(restored, "mWaveEngine"), "mWave"));
		assertEquals(lives, (int) get(get(restored, "mPlayerShip"), "mLives"));
		assertEquals(count, active(restored));
		assertTrue(splitting(restored));
		// It plays on.
		GameStats stats = get(restored, "mStats");
		int time = stats.totalTime;
		Play.frames(1000);
		// The time grows only while the restored game is running.
		assertTrue(stats.totalTime > time);
	}
}
