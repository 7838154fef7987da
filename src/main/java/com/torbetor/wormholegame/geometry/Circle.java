/*
 * Exposes a circle only through its radius and center point.
 */
package com.torbetor.wormholegame.geometry;

public interface Circle {

	public float getRadius();
	
	public Vec2f getCenter();

}
