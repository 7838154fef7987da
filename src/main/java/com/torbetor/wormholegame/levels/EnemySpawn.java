/*
 * Describes one enemy spawn: its type, a count and a duration value.
 */
package com.torbetor.wormholegame.levels;

import com.torbetor.wormholegame.enemies.Enemies.EnemyType;

public class EnemySpawn {
	public int duration;
	public int number;
	public EnemyType type;
}
