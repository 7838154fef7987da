/*
 * Draws fixed multi-line credits text, centred on a horizontal position.
 */
package com.torbetor.wormholegame.menu;

import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class Credits implements Drawable {

	private PreparedText mText = new PreparedText(5, 50);
	private float mX = 0.0f;
	
	private static final String mCredits = 
			"Design, Graphics, Programming\nAlex Doe\n" +
			"\nMusic\nSam Roe";
	
	public Credits() {
	}
	
	public void setX(float x) {
		mX = x;
		// The text is laid out only here, so setX must run before draw.
		Text.prepare(mText, mCredits, 0.3f, 
				mX, 0, Text.Alignment.CENTER, true);
	}
	
	@Override
	public void update(long eTime) {
	}

	@Override
	public void draw() {
		Text.draw(mText);
	}

	@Override
	public void onSurfaceCreated() {}

	@Override
	public void setScreenSize(int maxSize, float ratio) {}

}
