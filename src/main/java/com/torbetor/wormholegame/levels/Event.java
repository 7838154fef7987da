/*
 * One step of a wave: three spawn slots, a time, a main-wormhole spawn and power-ups.
 */
package com.torbetor.wormholegame.levels;

import com.torbetor.wormholegame.powerups.PowerUp.PowerUpType;

public class Event
{
	public EnemySpawn[] spawn = new EnemySpawn[3];
	public long time;
	public EnemySpawn mainWormhole;
	public PowerUpType[] powerUps;
}
