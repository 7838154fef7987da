package com.torbetor.wormholegame.player;

/**
 * Listener for player related events.
 * 
 */
public interface PlayerListener {
	/**
	 * Called when the player is hit.
	 */
	void onPlayerHit();

	/**
	 * Called when the player is respawning.
	 */
	void onPlayerSpawn();

	/**
	 * Called when this player is destroyed.
	 */
	void onPlayerKilled();
}
