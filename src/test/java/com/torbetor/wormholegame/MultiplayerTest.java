package com.torbetor.wormholegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.torbetor.wormholegame.connection.Packet;
import com.torbetor.wormholegame.enemies.BasicEnemy;
import com.torbetor.wormholegame.menu.FlowManager;
import com.torbetor.wormholegame.menu.MainMenu;
import com.torbetor.wormholegame.menu.MainMenuTest;
import com.torbetor.wormholegame.ui.OptionDialog;
import com.torbetor.wormholegame.ui.PreparedText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

import server.GameServer;

/**
 * Online games between the app, logged in as a returning player "Me", and a second client "Rival"
 * speaking the server's protocol over a plain socket, through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
	private final GameServer server = new GameServer();
	private Peer rival;

	@Before
	public void startServer() throws IOException {
		// The port must match the one Peer connects to.
		server.start(25120);
		Prefs.get(RuntimeEnvironment.getApplication()).edit()
				.putString(Prefs.ACCOUNT, "me@example.com").putString(Prefs.ALIAS, "Me").commit();
	}

	@After
	public void stopServer() throws IOException {
		// rival is null when a test fails before it connects.
		if (rival != null)
			rival.socket.close();
		server.close();
	}

	@Test
	public void randomGameRelaysKillsScoreDeathAndLeaving() throws Exception {
		// A single game with a score, saved with Back and Yes before going online.
		FlowManager flowManager = MainMenuTest.toMenu();
		MainMenuTest.button(0);
		MainMenuTest.button(0); // Single, Play
		Object engine = ReflectionHelpers.getField(flowManager, "mGameEngine");
		// The tutorial takes no touch in its first 3 s.
		Play.frames(3100);
		Touch.tap(0, 0); // the tutorial
		aimAndShoot(engine);
		Play.renderer.onBackPressed();
		// The back dialog's Yes, which saves the single game.
		Touch.tap(-0.5f, -0.25f);
		// Kept so the end of the test can show this save survived the second game.
		int single = ReflectionHelpers.getField(engine, "mScore");
		Play.frames(600);
		Play.renderer.onBackPressed();
		Play.frames(600);

		online(flowManager);
		rival = new Peer("rival@example.com", "Rival");
		// The rival is waiting for a pair when the app asks for Random.
		rival.send(Packet.PAIR);

		MainMenuTest.button(0); // Random
		Play.until(() -> "Rival".equals(ReflectionHelpers.getField(engine, "mOpponentAlias")));
		assertEquals("RUN", field(engine, "mState"));
		// The app's alias reaches the rival as type 0.
		assertEquals("0 Me", rival.next());

		// The app's kills and score reach the rival: hold the right stick, aiming round.
		aimAndShoot(engine);
		String kill;
		// Score messages of 0 may come before the kill.
		do kill = rival.next(); while (kill.equals("9 0")); // enemies that died unshot
		assertEquals("2 0", kill); // a Basic
		assertEquals("9 100", rival.next());

		// A kill of the rival's spawns an enemy from the opponent in the app's game.
		rival.send(Packet.ENEMY_KILLED, 0);
		List<BasicEnemy> enemies = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mEnemies"), "mEnemies");
		// The list can hold null slots.
		Play.until(() -> enemies.stream().anyMatch(e -> e != null && e.mFromOpponent));

		// The rival's score is shown as the opponent's.
		rival.send(Packet.SCORE, 1234);
		Play.until(() -> (int) ReflectionHelpers.getField(engine, "mOpponentScore") == 1234);
		assertEquals("Rival: 1234", ((PreparedText) ReflectionHelpers.getField(engine, "mRightText")).text);

		// The rival's death is the app's win.
		rival.send(Packet.DIED);
		Play.until(() -> "SHOW_RESULTS".equals(field(engine, "mState")));
		assertTrue(((PreparedText) ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mDialog"), "mMessage")).text.startsWith("You won!"));

		// The rival leaves: the app is told and returns to the online menu.
		rival.send(Packet.EXIT);
		Play.until(() -> "MENU".equals(field(flowManager, "mState")));
		assertTrue(ShadowToast.showedToast("Connection with opponent lost"));
		assertEquals(MainMenu.State.ONLINE, MainMenuTest.menu(flowManager).getState());

		// A second game, left with Back, is not saved: Single, Play resumes the single game.
		rival.send(Packet.PAIR);
		MainMenuTest.button(0);
		Play.until(() -> "RUN".equals(field(engine, "mState")));
		Play.renderer.onBackPressed();
		Play.until(() -> "MENU".equals(field(flowManager, "mState")));
		Play.frames(600);
		Play.renderer.onBackPressed();
		Play.frames(600);
		MainMenuTest.button(0);
		MainMenuTest.button(0);
		assertEquals("GAME_SINGLE", field(flowManager, "mState"));
		assertEquals("PAUSED", field(engine, "mState"));
		// The same score shows that the unsaved online game left the single save alone.
		assertEquals(single, (int) ReflectionHelpers.getField(engine, "mScore"));
	}

	@Test
	public void friendInviteAcceptedFromTheDialogStartsAFriendGame() throws Exception {
		FlowManager flowManager = online();
		rival = new Peer("rival@example.com", "Rival");
		// A friend request names the app's alias, "Me".
		rival.send(Packet.PAIR_FRIEND, "Me");

		OptionDialog dialog = ReflectionHelpers.getField(flowManager, "mInviteDialog");
		Play.until(() -> dialog.isShown());
		// Gives the dialog 300 ms to show before the tap.
		Play.frames(300);
		// At 0.9 of the other dialogs' Yes position: (-0.477, -0.18).
		Touch.tap(-0.53f * 0.9f, -0.2f * 0.9f); // its Yes

		Object engine = ReflectionHelpers.getField(flowManager, "mGameEngine");
		Play.until(() -> "GAME_FRIEND".equals(field(flowManager, "mState")) && "RUN".equals(field(engine, "mState")));
		assertEquals("Rival", ReflectionHelpers.getField(engine, "mOpponentAlias"));
		assertEquals("0 Me", rival.next());
	}

	/** Starts the app and logs in through the main menu's Online button. */
	static FlowManager online() {
		return online(MainMenuTest.toMenu());
	}

	private static FlowManager online(FlowManager flowManager) {
		MainMenuTest.button(1);
		Play.until(() -> MainMenuTest.menu(flowManager).getState() == MainMenu.State.ONLINE);
		Play.frames(600);
		return flowManager;
	}

	/** Holds the right stick, turning its aim a little every frame, until the app has a kill. */
	private static void aimAndShoot(Object engine) {
		// 1280 / 720 = 1.778, less 0.425, gives x = 1.353.
		float cx = (float) Play.WIDTH / Play.HEIGHT - 0.425f, cy = -0.575f; // its centre
		// Down 0.2 left of the centre, i.e. at angle pi, where the turning below begins.
		Touch.send(MotionEvent.ACTION_DOWN, cx - 0.2f, cy);
		long end = System.currentTimeMillis() + 20000;
		// Each frame turns the aim by 0.05 rad, so a full circle takes about 126 steps of 16 ms.
		for (int i = 0; (int) ReflectionHelpers.getField(engine, "mScore") == 0; i++) {
			assertTrue("no kill", System.currentTimeMillis() < end);
			double a = Math.PI + i * 0.05;
			Touch.send(MotionEvent.ACTION_MOVE, cx + 0.2f * (float) Math.cos(a), cy + 0.2f * (float) Math.sin(a));
			Play.frames(16);
		}
		// Released at the centre, so the stick rests.
		Touch.send(MotionEvent.ACTION_UP, cx, cy);
		Play.frames(300);
	}

	private static String field(Object o, String name) {
		return ReflectionHelpers.getField(o, name).toString();
	}

	/** A second player: a plain socket client logged in to the server. */
	private static final class Peer {
		final Socket socket;
		final DataOutputStream out;
		final DataInputStream in;

		Peer(String account, String alias) throws IOException {
			socket = new Socket("127.0.0.1", 25120);
			// A 10 s read timeout makes next() fail instead of hanging.
			socket.setSoTimeout(10000);
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			send(Packet.LOGIN, 1, account, alias);
			// The server answers the login with type 8 and 0.
			assertEquals("8 0", next());
		}

		/** Sends a type and its body: ints as writeInt, strings as writeUTF. */
		void send(int type, Object... body) throws IOException {
			out.writeInt(type);
			for (Object o : body) {
				// Any body item that is not a String must be an Integer.
				if (o instanceof String) out.writeUTF((String) o);
				else out.writeInt((Integer) o);
			}
			out.flush();
		}

		/** The next message, as its type and body, e.g. "0 Me". */
		String next() throws IOException {
			int type = in.readInt();
			switch (type) {
			// Types 0 and 20 carry a string and types 2, 8 and 9 an int. Every other type is read
			// with no body, so one that has a body would leave the stream out of step.
			case 0: case 20: return type + " " + in.readUTF();
			case 2: case 8: case 9: return type + " " + in.readInt();
			default: return Integer.toString(type);
			}
		}
	}
}
