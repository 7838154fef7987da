/*
 * Checks the high-score store in two ways. One test creates, updates and lists rows directly; the
 * other goes through the game, where a game over with a better score prompts for a name that is
 * then saved. Both compare a name=score string built in list order.
 */
package com.torbetor.wormholegame.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.torbetor.wormholegame.Play;
import com.torbetor.wormholegame.achievements.GameStats;
import com.torbetor.wormholegame.game.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The local high scores, on the SQLite that Robolectric provides.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

	private static String listed(List<Score> scores) {
		StringBuilder s = new StringBuilder();
		for (Score score : scores) {
			s.append(score.name).append('=').append(score.score).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void createUpdateAndOrderHighestFirst() {
		DataSource source = new DataSource(RuntimeEnvironment.getApplication());
		source.open();
		Score created = source.createScore(100, "Ann");
		assertEquals("Ann", created.name);
		assertEquals(100, created.score);
		source.createScore(300, "Bob");
		// The update goes by the id that createScore returned and changes Ann's row to Cid with
		// 500, so Ann is absent from the list below.
		source.updateScore(created.id, 500, "Cid");
		// It opens again after close, as after the activity's pause.
		source.close();
		source.createScore(200, "Dee");

		assertEquals("Cid=500 Bob=300 Dee=200", listed(source.getAllScores()));
	}

	@Test
	public void betterScoreAtGameOverReplacesTheLowestOfFive() {
		Play.start();
		Object flowManager = ReflectionHelpers.getField(Play.renderer, "mFlowManager");
		GameEngine engine = ReflectionHelpers.getField(flowManager, "mGameEngine");
		DataSource source = ReflectionHelpers.getField(flowManager, "mScoreDataSource");
		// Five rows, from P1 = 100 up to P5 = 500, fill the table, so the new score has to push
		// one out.
		for (int i = 1; i <= 5; i++) {
			source.createScore(i * 100, "P" + i);
		}

		// The last life lost to the wormhole, with 250 points.
		ReflectionHelpers.setField(engine, "mScore", 250);
		ReflectionHelpers.<GameStats>getField(engine, "mStats").killedByWormhole();
		ReflectionHelpers.callInstanceMethod(engine, "gameOver");
		// One engine update and an idle of the main looper carry the game over through to the name
		// prompt; its input and its positive button are used next.
		engine.update(16);
		shadowOf(Looper.getMainLooper()).idle();
		EditText input = ReflectionHelpers.getField(engine, "mInput");
		input.setText("Ace");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The 250 lands between 300 and 200, and P1's 100, the lowest, no longer appears, which
		// leaves five rows.
		assertEquals("P5=500 P4=400 P3=300 Ace=250 P2=200", listed(source.getAllScores()));
	}
}
