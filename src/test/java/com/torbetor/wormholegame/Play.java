package com.torbetor.wormholegame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the game, with Robolectric as its host: `mvn -q test -Dtest=Play`, for the seconds of
 * -Dplay.seconds (10). It plays the GL thread's part that Robolectric leaves out; GLES20 calls
 * draw nothing here. Tests reuse its host part.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	public static final int WIDTH = 1280;
	public static final int HEIGHT = 720;

	public static Wormhole activity;
	public static WormholeSurfaceView view;
	public static WormholeRenderer renderer;

	/** Launches Wormhole and sets up its surface at WIDTH x HEIGHT. */
	public static Wormhole start() {
		// The game's log goes to the test's console.
		ShadowLog.stream = System.out;
		// A long track: each loop of a looping player leaves messages behind in Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		activity = Robolectric.buildActivity(Wormhole.class).setup().get();
		view = (WormholeSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		renderer = ReflectionHelpers.getField(view, "mRenderer");
		// No GL thread runs here, so the surface callbacks are called by hand, in the order a
		// GLSurfaceView calls them.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		return activity;
	}

	/** Runs frames for the given milliseconds of Robolectric's clock, one every 16 ms. */
	public static void frames(long millis) {
		// Rounds up to whole frames: 100 ms runs 7 frames, 112 ms.
		for (long t = 0; t < millis; t += 16) {
			// What the game posted to the main thread runs before the frame that follows it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
		}
	}

	/** Runs frames until the condition holds, for at most 10 s of real time (the server's threads are real). */
	public static void until(BooleanSupplier done) {
		// Real time, since the clock of the frames does not move the server's threads.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			frames(16);
			try {
				// Leaves the server's threads time to answer between frames.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void play() {
		start();
		// 10 s unless -Dplay.seconds is set.
		frames(Long.getLong("play.seconds", 10) * 1000);
	}
}
