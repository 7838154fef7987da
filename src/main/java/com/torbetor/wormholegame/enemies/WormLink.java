package com.torbetor.wormholegame.enemies;

import com.torbetor.wormholegame.geometry.Circle;

/**
 * A link in a worm chain that can take over the reference to the link behind it.
 */
public interface WormLink extends Circle{
	/**
	 * Called when the link behind this one dies; takes the reference to the new link behind it.
	 * 
	 * @param newFront the new link behind this one
	 */
	public void onLinkDeath(WormBody newFront);
}
