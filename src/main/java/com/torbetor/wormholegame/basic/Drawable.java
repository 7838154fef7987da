/*
 * Contract for scene objects given surface creation, screen size, timed updates and drawing.
 */
package com.torbetor.wormholegame.basic;

public interface Drawable {
	public void update(long elapsedTime);
	public void draw();
	public void setScreenSize(int screenHeight, float ratio);
	public void onSurfaceCreated();
}
