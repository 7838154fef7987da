package com.torbetor.wormholegame.ui;

import static org.junit.Assert.assertEquals;

import com.torbetor.wormholegame.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Text laid out with the game's font once the app has loaded it: lines that start with a newline,
 * in each alignment, and an empty string in place of earlier text.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

	@Test
	public void leadingNewlineAndEmptyText() {
		// Loads the game's font, which prepare needs.
		Play.start();
		PreparedText text = new PreparedText(2, 20);
		for (Text.Alignment alignment : Text.Alignment.values()) {
			Text.prepare(text, "\nWave 2", 0.5f, 0, 0, alignment, true);
			assertEquals(2, text.lines);
			// The leading newline gives an empty first line. "Wave 2" is 6 characters.
			assertEquals(0, text.length[0]);
			assertEquals(6, text.length[1]);
		}

		Text.prepare(text, "Wave 2", 0.5f, 0, 0, Text.Alignment.LEFT, false);
		Text.prepare(text, "", 0.5f, 0, 0, Text.Alignment.LEFT, false);
		// The empty string leaves nothing in the batch, so no glyphs from "Wave 2" remain.
		assertEquals(0, (int) ReflectionHelpers.getField(text.batch, "mCount"));
	}
}
