/*
 * Shows an enemy sprite with a left-aligned "x N" kill count beside it. update places the text at
 * (x, y) and the enemy 0.2 to its left, passes on the alpha and advances the enemy animation by
 * the elapsed time. onSurfaceCreated forwards to the enemy so it can set up its graphics.
 */
package com.torbetor.wormholegame.lists;

import com.torbetor.wormholegame.enemies.BasicEnemy;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class EnemyRow implements ListRow {


    protected final PreparedText mText = new PreparedText(1,50);
    protected float mSize;
    private BasicEnemy mEnemy;
    private boolean mFade;

    public EnemyRow(BasicEnemy enemy, int numKilled, float size) {
        mSize = size;
        mEnemy = enemy;
        // The enemy is drawn at a fixed scale equal to the row size.
        mEnemy.setFixedScale(size);
        Text.prepare(mText, "x "+numKilled, mSize, 0,-2,Text.Alignment.LEFT,false);
    }

    // create the gl stuff for the screen
    public void onSurfaceCreated() {
        mEnemy.onSurfaceCreated();
    }

    public void setScreenSize(int screenHeight, float aspectRatio) {
    }

    public void update(long eTime, float x, float y, float alpha) {
        mText.position.set(x,y);
        mText.RGBA[3] = alpha;

        mEnemy.setFixedPosition(x-0.2f,y);
        mEnemy.setFixedAlpha(alpha);
        mEnemy.animate(eTime);
    }

    public void draw() {
        // Zero alpha hides both the enemy and its count.
        if (mText.RGBA[3] != 0) {
            mEnemy.draw();
            Text.draw(mText);
        }
    }

    public float getHeight() {
        return mSize * 0.35f;
    }

    public void setFade(boolean fade) { mFade = fade; }

    public boolean isFaded() { return mFade; }
}
