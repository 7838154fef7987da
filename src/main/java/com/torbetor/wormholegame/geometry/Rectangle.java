/*
 * Describes an axis-aligned box by its four bounds and tests whether a point lies strictly inside.
 */
package com.torbetor.wormholegame.geometry;

public abstract class Rectangle {
	
	public abstract float getLeftBounds();

	public abstract float getRightBounds();

	public abstract float getUpperBounds();

	public abstract float getLowerBounds();

	public boolean contains(float x, float y) {
		// Upper must exceed lower in y, and a point on any edge counts as outside.
		return x > getLeftBounds() && x < getRightBounds() && y > getLowerBounds()
				&& y < getUpperBounds();
	}
}
