package com.torbetor.wormholegame.lists;

/**
 * A row in a scrolling list; update sets position and alpha each frame before draw.
 */
public interface ListRow {

    void draw();

    void update(long eTime, float x, float y, float alpha);

    float getHeight();

    // called when the surface is created
    void onSurfaceCreated();

    // called with new screen size
    void setScreenSize(int screenHeight, float aspectRatio);

    void setFade(boolean fade);
    boolean isFaded();
}
