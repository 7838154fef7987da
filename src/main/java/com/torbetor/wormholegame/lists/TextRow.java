/*
 * A list row showing one centred line of text, laid out once at construction. Its height scales
 * with the text size, and the list sets its position and alpha on each update.
 */
package com.torbetor.wormholegame.lists;

import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class TextRow implements ListRow {

	protected final PreparedText mText = new PreparedText(1, 50);
	protected String mMessage;
	protected float mSize;
	protected boolean mFade;
	
	public TextRow(String message, float size) {
		mMessage = message;
		mSize = size;
		// The layout is prepared only here, so mMessage and mSize must not change afterwards
		// without preparing again.
		Text.prepare(mText, mMessage, mSize, 
				0, -2.0f, Text.Alignment.CENTER, false);
	}
	
	public TextRow(String message) {
		this(message, 0.3f);
	}
	
	public String getMessage() { return mMessage; }
	
	public void setColor(float[] RGB) {
		// Only red, green and blue are copied, because alpha is owned by update.
		System.arraycopy(RGB, 0, mText.RGBA, 0, 3);
	}
	
	@Override
	public void update(long eTime, float x, float y, float alpha) {
		mText.RGBA[3] = alpha;
		mText.position.set(x,  y);
	}

	@Override
	public void draw() {
		if (mText.RGBA[3] > 0.0f)
			Text.draw(mText);
	}

	@Override
	public float getHeight() {
		// For example, the default size 0.3 gives a row height of 0.069.
		return mSize * 0.23f;
	}

	@Override
	public void onSurfaceCreated() {}

	@Override
	public void setScreenSize(int maxSize, float ratio) {}

	@Override
	public void setFade(boolean fade) {
		mFade = fade;
	}

	@Override
	public boolean isFaded() {
		return mFade;
	}

}
