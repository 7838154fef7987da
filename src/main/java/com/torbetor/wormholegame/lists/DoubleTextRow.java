/*
 * Shows two labels on one line: the left one left-aligned at x-1 and the right one right-aligned
 * at x+1, both faded by the alpha passed to update. draw skips both labels when that alpha is not
 * positive.
 */
package com.torbetor.wormholegame.lists;

import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class DoubleTextRow implements ListRow {


    protected PreparedText mText1;
    protected PreparedText mText2;

    private float mSize;

    private boolean mFade;

    public DoubleTextRow(String left, String right, float size) {
        mSize = size;
        mText1 = new PreparedText(1,20);
        mText2 = new PreparedText(1,20);

        // ready the text
        Text.prepare(mText1, left, size, 0, -2, Text.Alignment.LEFT, false);
        Text.prepare(mText2, right, size, 0, -2, Text.Alignment.RIGHT, false);
    }

    public void update(long eTime, float x, float y, float alpha) {
        float offset = 1f;
        mText1.position.set(x - offset, y);
        mText2.position.set(x + offset, y);
        mText1.RGBA[3] = alpha;
        mText2.RGBA[3] = alpha;
    }

    public void draw() {
        // Both labels get the same alpha, so checking the first one is enough.
        if (mText1.RGBA[3] > 0) {
            Text.draw(mText1);
            Text.draw(mText2);
        }
    }

    public float getHeight() {
        // Row height is 0.23 times the text size.
        return mSize * 0.23f;
    }

    // create the gl stuff for the screen
    public void onSurfaceCreated() {

    }

    public void setScreenSize(int screenHeight, float aspectRatio) {
    }

    public void setFade(boolean fade) { mFade = fade; }

    public boolean isFaded() { return mFade; }
}
