/*
 * Lays out a high-score entry as three text pieces: a rank like "3.", the name and the score. The
 * same mColor array is given to each text batch at construction; setColor changes its RGB and
 * update writes the alpha into it. draw uses that alpha only to decide whether anything is drawn.
 */
package com.torbetor.wormholegame.lists;

import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class ScoreRow implements ListRow {


    protected ScoreRow.TextPack mNumber,mName,mScore;
    private float mSize;
    protected float[] mColor = new float[] {1,1,1,1};
    private boolean mFade;

    public ScoreRow(int num, String name, int score, float size) {
        // mSize must be set before the TextPacks are built, because TextPack reads it to size its
        // text.
        mSize = size;
        // The rank is right-aligned, so numbers of different widths end at the same x.
        mNumber = new ScoreRow.TextPack(num+".",5, Text.Alignment.RIGHT);
        mName = new ScoreRow.TextPack(name,20, Text.Alignment.LEFT);
        mScore = new ScoreRow.TextPack(Integer.toString(score),15, Text.Alignment.RIGHT);
        mNumber.text.batch.setColor(mColor);
        mName.text.batch.setColor(mColor);
        mScore.text.batch.setColor(mColor);


    }
    public ScoreRow(int num, String name, int score) {
        this(num,name,score,0.3f);
    }

    public void setColor(float[] RGB) {
        // Only RGB is copied, so the alpha set by update is kept.
        System.arraycopy(RGB, 0, mColor, 0, 3);
    }

    public void update(long eTime, float x, float y, float alpha) {
        mColor[3] = alpha;

        // Rank is anchored at x-0.5 with the name starting just right of it at x-0.42; the score
        // is right-aligned at x+0.5.
        mNumber.text.position.set(x - 0.5f, y);
        mName.text.position.set(x - 0.42f, y);
        mScore.text.position.set(x + 0.5f, y);
    }

    public void draw() {
        if (mColor[3] > 0) {
            Text.draw(mNumber.text);
            Text.draw(mName.text);
            Text.draw(mScore.text);
        }
    }

    public float getHeight() {
        // Fixed height that does not depend on mSize.
        return 0.07f;
    }

    // create the gl stuff for the screen
    public void onSurfaceCreated() {

    }

    public void setScreenSize(int screenHeight, float aspectRatio) {
    }

    public void setFade(boolean fade) { mFade = fade; }

    public boolean isFaded() { return mFade; }

    /**
     * Inner, non-static class, so each pack uses the enclosing row's mSize as its text size.
     */
    protected class TextPack {
        public PreparedText text;
        public String string;

        public TextPack(String message, int numChars, Text.Alignment alignment) {
            string = message;
            text = new PreparedText(1,numChars);

            Text.prepare(text, string,mSize,0,0, alignment, false);
        }

    }
}
