package com.torbetor.wormholegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torbetor.wormholegame.menu.FlowManager;
import com.torbetor.wormholegame.menu.MainMenuTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * Push invites: registration after the login reply, a pushed invite to its notification and the
 * friend game it opens, and unregistration. Robolectric records a started service without running
 * it, so the test plays the host's part and runs each intent through GCMIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMTest {
	private static final String ACCOUNT = "me@example.com";
	private final GameServer server = new GameServer();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws IOException {
		// The same port as MultiplayerTest; each test closes the server, so the next one can bind
		// it.
		server.start(25120);
		// regIds on the server is keyed by this account.
		Prefs.get(app).edit().putString(Prefs.ACCOUNT, ACCOUNT).putString(Prefs.ALIAS, "Me").commit();
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void loginReplyRegistersAndTheServerGetsTheId() {
		MultiplayerTest.online();

		// The login reply starts the registration service, which Robolectric only records; the id
		// is read from that intent.
		Intent registration = shadowOf(app).getNextStartedService();
		String id = registration.getStringExtra("registration_id");
		// The service reports the id on DeviceRegistrar's thread, so the server is polled for it.
		runService(registration);
		waitFor(() -> id.equals(regIds().get(ACCOUNT)));
		assertEquals(id, Prefs.get(app).getString(Prefs.REGID, null));
	}

	@Test
	public void pushedInviteNotifiesAndItsIntentStartsAFriendGame() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("alias", "Rival").putExtra("account", "rival@example.com");

		// With notifications off, a push posts nothing.
		Prefs.get(app).edit().putBoolean(Prefs.NOTIFICATIONS, false).commit();
		runService(push);
		assertEquals(0, shadowOf(notifications).size());

		Prefs.get(app).edit().putBoolean(Prefs.NOTIFICATIONS, true).putBoolean(Prefs.VIBRATE, false).commit();
		// new Intent(push) copies push, so push keeps Rival's extras for later.
		runService(new Intent(push).putExtra("alias", "Earlier").putExtra("account", "earlier@example.com"));
		// With VIBRATE off, the DEFAULT_VIBRATE bit is clear.
		assertEquals(0, shadowOf(notifications).getNotification(0).defaults & Notification.DEFAULT_VIBRATE);

		// Rival's invite comes while Earlier's is unread: it replaces it, extras and all.
		Prefs.get(app).edit().putBoolean(Prefs.VIBRATE, true).commit();
		runService(push);
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals("Rival wants to play you on Wormhole!", notification.tickerText.toString());
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);

		// Tapping it opens Wormhole with the alias: a new activity starts the game as it is created,
		notification.contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Wormhole.class.getName(), open.getComponent().getClassName());
		Wormhole opened = Robolectric.buildActivity(Wormhole.class, open).setup().get();
		// Wormhole.mGLView, then its mRenderer, then its mFlowManager.
		Object started = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(opened, "mGLView"), "mRenderer"), "mFlowManager");
		assertEquals(true, ReflectionHelpers.getField(started, "mStartingGame"));
		assertEquals("Rival", ReflectionHelpers.getField(started, "mOpponent"));

		// and a running one gets it as a new intent.
		FlowManager flowManager = MainMenuTest.toMenu();
		// Play.activity is the activity already running since MainMenuTest.toMenu.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(Play.activity, open);
		assertEquals("Rival", ReflectionHelpers.getField(flowManager, "mOpponent"));

		// It goes online and into a friend game against Rival.
		Play.until(() -> "GAME_FRIEND".equals(ReflectionHelpers.getField(flowManager, "mState").toString()));
		assertEquals("Rival", ReflectionHelpers.getField(ReflectionHelpers.getField(flowManager, "mGameEngine"), "mOpponentAlias"));
	}

	@Test
	public void unregistrationRemovesTheIdFromTheServer() {
		runService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "id-1"));
		waitFor(() -> "id-1".equals(regIds().get(ACCOUNT)));

		runService(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "id-1"));
		waitFor(() -> !regIds().containsKey(ACCOUNT));
		assertNull(Prefs.get(app).getString(Prefs.REGID, null));
	}

	/** Runs an intent through GCMIntentService, as the host runs a started service. */
	private static void runService(Intent intent) {
		// create, then handleIntent, runs the service's work on the test thread.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	/** The server's registration ids by account (read under its lock). */
	private Map<String, String> regIds() {
		// The lock is the server object itself; the copy lets the check run after the lock is
		// released.
		synchronized (server) {
			return Map.copyOf(ReflectionHelpers.<Map<String, String>>getField(server, "regIds"));
		}
	}

	/** Waits up to 10 s for DeviceRegistrar's thread to have its effect. */
	private static void waitFor(BooleanSupplier done) {
		// Polls every 20 ms and fails after 10 s of real time.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
