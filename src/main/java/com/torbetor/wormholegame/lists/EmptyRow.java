/*
 * Blank spacer row that draws nothing. Unlike the other rows, it reports the full size passed to
 * its constructor as its height, so EmptyRow(0.1f) reserves 0.1 units of vertical space.
 */
package com.torbetor.wormholegame.lists;

public class EmptyRow implements ListRow {


    private float mSize;

    private boolean mFade;

    public EmptyRow(float size) {
        mSize = size;
    }

    public void update(long eTime, float x, float y, float alpha) {
    }

    public void draw() {
    }

    public float getHeight() {
        return mSize;
    }

    // create the gl stuff for the screen
    public void onSurfaceCreated() {

    }

    public void setScreenSize(int screenHeight, float aspectRatio) {
    }

    public void setFade(boolean fade) { mFade = fade; }

    public boolean isFaded() { return mFade; }
}
