package com.torbetor.wormholegame.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbetor.wormholegame.Play;
import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.Touch;
import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.connection.ConnectionManager;
import com.torbetor.wormholegame.database.DataSource;
import com.torbetor.wormholegame.lists.ClickableRow;
import com.torbetor.wormholegame.lists.ScoreRow;
import com.torbetor.wormholegame.ui.PreparedText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.GameServer;

/**
 * The online menu's jobs against the game-server stand-in on loopback: login with the device's
 * account and a nickname, Edit Name, Friends, Ranks, and the global high scores with Submit.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMenuTest {
	private GameServer server;
	private final List<Socket> players = new ArrayList<>();
	private static AlertDialog answered;

	@Before
	public void startServer() throws IOException {
		// The field is static and outlives a test, so it is cleared here; otherwise it would still
		// hold the previous test's last dialog.
		answered = null;
		server = new GameServer();
		// This is the port player() connects to, and the port the tests use again when they
		// restart the server.
		server.start(25120);
	}

	@After
	public void stopServer() throws IOException {
		// Players stay connected until here, so the server counts LOGIN players as online for the
		// whole test.
		for (Socket s : players) s.close();
		server.close();
	}

	/**
	 * Another player, a plain socket client kept open till the end: LOGIN (online) or only
	 * CHECK_ALIAS (offline), then SUBMIT_SCORES of its score if any; returns the first reply.
	 */
	private int player(String account, String alias, boolean online, int score) throws IOException {
		Socket s = new Socket("127.0.0.1", 25120);
		players.add(s);
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		// 8 is LOGIN and 10 is CHECK_ALIAS; only LOGIN sends the extra int.
		out.writeInt(online ? 8 : 10);
		if (online) out.writeInt(1);
		out.writeUTF(account);
		out.writeUTF(alias);
		out.flush();
		DataInputStream in = new DataInputStream(s.getInputStream());
		// The first int of the answer is read and dropped, and the second is returned.
		in.readInt();
		int reply = in.readInt();
		// A score of 0 submits nothing.
		if (score > 0) {
			out.writeInt(16); // SUBMIT_SCORES
			out.writeUTF(account);
			out.writeInt(score);
			out.writeLong(0);
			out.flush();
		}
		return reply;
	}

	/** Waits for an Android dialog other than the last one answered, and returns it. */
	private static AlertDialog nextDialog() {
		// getLatestAlertDialog keeps returning the last shown dialog until a new one appears.
		// Comparing it with the dialog last answered stops one prompt from being answered twice.
		Play.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != answered);
		answered = ShadowAlertDialog.getLatestAlertDialog();
		return answered;
	}

	/** Types into the next prompt and presses its Ok; returns what the field held before. */
	private static String answer(String text) {
		AlertDialog prompt = nextDialog();
		// The text field is the first child of the dialog's custom view.
		EditText field = (EditText) ((ViewGroup) prompt.findViewById(android.R.id.custom)).getChildAt(0);
		String before = field.getText().toString();
		field.setText(text);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the Ok handlers on the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return before;
	}

	/** The device has one Google account; the game is started into the main menu. */
	private static MainMenu start() {
		// This is the only account, so the account dialog must list exactly this one name.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("me@example.com", "com.google"));
		return MainMenuTest.menu(MainMenuTest.toMenu());
	}

	/** Chooses the account from the account dialog; the nickname prompt follows. */
	private static void chooseAccount() {
		AlertDialog accounts = nextDialog();
		assertArrayEquals(new CharSequence[] { "me@example.com" }, shadowOf(accounts).getItems());
		shadowOf(accounts).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ConnectionManager manager(MainMenu menu) {
		return ReflectionHelpers.getField(menu, "mConnectionManager");
	}

	/** A new player: Online, the account, the nickname; until the online menu is up and idle. */
	private static MainMenu login(MainMenu menu, String nickname) {
		MainMenuTest.button(1);
		chooseAccount();
		answer(nickname);
		// Also waits until the manager is idle, so the next step does not race a request that is
		// still open.
		Play.until(() -> menu.getState() == MainMenu.State.ONLINE && manager(menu).isIdle());
		return menu;
	}

	/** The rows of a screen's list as text: "1. Bob 700" for scores, the name for friends. */
	private static List<String> rows(Object screen) {
		List<String> rows = new ArrayList<>();
		List<?> list = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mList"), "mRows");
		for (Object row : list) {
			if (row instanceof ScoreRow) {
				String text = "";
				// Joined in this order, the fields give "1. Bob 700"; trim drops the leading
				// space.
				for (String part : new String[] { "mNumber", "mName", "mScore" })
					text += " " + ReflectionHelpers.getField(ReflectionHelpers.getField(row, part), "string");
				rows.add(text.trim());
			} else {
				rows.add(((ClickableRow) row).getMessage());
			}
		}
		return rows;
	}

	private static float[] colour(ClickableRow row) {
		return ReflectionHelpers.getField(row, "mColor");
	}

	@Test
	public void newPlayerChoosesAccountAndNicknameAndLogsIn() throws IOException {
		// With no server the error is shown, and Back leaves it.
		server.close();
		MainMenu menu = start();
		MainMenuTest.button(1);
		Play.until(() -> manager(menu).hasError());
		PreparedText shown = ReflectionHelpers.getField(
				ReflectionHelpers.getField(manager(menu), "mDialog"), "mMessage");
		assertEquals("Error while connecting\nPlease try again later", shown.text);
		assertTrue(Play.renderer.onBackPressed());
		assertEquals(MainMenu.State.MAIN, menu.getState());
		Play.frames(600);

		// The closed server can't be restarted, so a new one takes the same port.
		server = new GameServer();
		server.start(25120);
		login(menu, "Nova");

		assertEquals("Nova", Prefs.get().getString("Alias", null));
		assertEquals("me@example.com", Prefs.get().getString("AccountName", null));
		assertEquals(MainMenu.State.ONLINE, menu.getState());
	}

	@Test
	public void badOrTakenNicknamePromptsAgain() throws IOException {
		// CHECK_ALIAS alone reserves "Taken" for another account.
		player("other@example.com", "Taken", false, 0);
		MainMenu menu = start();
		MainMenuTest.button(1);
		chooseAccount();

		// Each refused nickname shows a toast and prompts again, so four prompts come in turn. "no
		// spaces" holds a space, and "ElevenChars" is 11 characters, one over the limit of 10.
		answer("no spaces");
		answer("ElevenChars");
		answer("Taken");
		answer("Mine");
		Play.until(() -> menu.getState() == MainMenu.State.ONLINE);

		assertTrue(ShadowToast.showedToast("Nickname can only contain letters and numbers"));
		assertTrue(ShadowToast.showedToast("Nickname must be 10 characters or less"));
		// This must match the app's toast text character for character.
		assertTrue(ShadowToast.showedToast("Nickname is alreay taken"));
		assertEquals("Mine", Prefs.get().getString("Alias", null));
	}

	@Test
	public void editNameChecksAndSavesTheNewNickname() throws IOException {
		MainMenu menu = login(start(), "Nova");

		MainMenuTest.button(3);
		assertEquals(MainMenu.State.EDIT_ALIAS, menu.getState());
		// answer returns what the prompt held before, so the prompt opens already filled with the
		// current nickname.
		assertEquals("Nova", answer("Orion"));
		Play.until(() -> menu.getState() == MainMenu.State.ONLINE);

		assertEquals("Orion", Prefs.get().getString("Alias", null));
		// The server holds it for this account now.
		assertEquals(0, player("other@example.com", "Orion", false, 0));
	}

	@Test
	public void friendsAddMissingRemoveAndOnlineColours() throws IOException {
		// Bob logs in and stays connected, so he is online. Cid only reserves his name, so he is
		// offline.
		player("bob@example.com", "Bob", true, 0);
		player("cid@example.com", "Cid", false, 0);
		MainMenu menu = login(start(), "Nova");
		FriendsList friends = ReflectionHelpers.getField(menu, "mFriends");

		MainMenuTest.button(1);
		assertEquals(MainMenu.State.FRIENDS, menu.getState());
		Touch.tap(-0.6f, -0.6f); // Add
		// "Zed" has no account, so its toast is shown and the prompt comes back for "Bob".
		answer("Zed");
		answer("Bob");
		Play.until(() -> rows(friends).equals(List.of("Bob")));
		Touch.tap(-0.6f, -0.6f);
		answer("Cid");
		Play.until(() -> rows(friends).equals(List.of("Bob", "Cid")));
		assertTrue(ShadowToast.showedToast("Name does not exist"));
		assertTrue(ShadowToast.showedToast("Friend added successfully"));

		// FRIEND_STATE: Bob is online, Cid is not, and their rows take other colours.
		List<ClickableRow> named = ReflectionHelpers.getField(friends, "mNames");
		// The online state arrives after the rows do, so this waits for Cid's grey before checking
		// Bob's green exactly.
		Play.until(() -> Arrays.equals(Colors.GREY, colour(named.get(1))));
		assertArrayEquals(Colors.GREEN, colour(named.get(0)), 0);

		// Holding Bob's row asks to remove him; Yes removes.
		Touch.send(MotionEvent.ACTION_DOWN, 0, 0.45f);
		Play.frames(600);
		Touch.send(MotionEvent.ACTION_UP, 0, 0.45f);
		Touch.tap(-0.4f, -0.2f);
		Play.until(() -> rows(friends).equals(List.of("Cid")));
	}

	@Test
	public void ranksListTheServersRanking() throws IOException {
		player("ann@example.com", "Ann", false, 300);
		player("bob@example.com", "Bob", false, 700);
		MainMenu menu = login(start(), "Nova");

		MainMenuTest.button(2);
		assertEquals(MainMenu.State.RANKS, menu.getState());
		Object ranks = ReflectionHelpers.getField(menu, "mRanks");
		// Bob comes first although he submitted last, because the list is ordered by score,
		// highest first.
		Play.until(() -> rows(ranks).equals(List.of("1. Bob 700", "2. Ann 300")));
	}

	@Test
	public void highScoresShowGlobalListAndSubmitTheBestLocalScore() throws IOException {
		player("ann@example.com", "Ann", false, 300);
		// The server already knows this account's nickname, so login needs no nickname prompt,
		// only the account choice.
		player("me@example.com", "Nova", false, 0); // this account's nickname, from another device
		DataSource local = new DataSource(RuntimeEnvironment.getApplication());
		local.open();
		local.createScore(100, "Ace");
		local.createScore(500, "Ace");
		local.close();
		MainMenu menu = start();
		HighScores scores = ReflectionHelpers.getField(menu, "mScores");

		MainMenuTest.button(0);
		MainMenuTest.button(2);
		assertEquals(MainMenu.State.SCORES, menu.getState());
		// Local scores are listed highest first.
		assertEquals(List.of("1. Ace 500", "2. Ace 100"), rows(scores));

		Touch.tap(0.7f, -0.6f); // Global: logs in first, the nickname coming from the server
		chooseAccount();
		Play.until(() -> rows(scores).equals(List.of("1. Ann 300")));
		assertEquals("Nova", Prefs.get().getString("Alias", null));

		Touch.tap(-0.7f, -0.6f); // Submit
		// Submit sends the best local score, 500, under the online nickname rather than "Ace".
		Play.until(() -> rows(scores).equals(List.of("1. Nova 500", "2. Ann 300")));
		assertTrue(ShadowToast.showedToast("Scores successfully submitted"));

		// With the server gone, Submit shows the error and the page stops waiting.
		server.close();
		Touch.tap(-0.7f, -0.6f);
		Play.until(() -> manager(menu).hasError());
		// Lets the page run on for a while after the error. It must then be idle rather than still
		// waiting.
		Play.frames(100);
		assertTrue(scores.isIdle());
	}
}
