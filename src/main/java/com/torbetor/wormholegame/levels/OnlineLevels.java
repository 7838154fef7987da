/*
 * Builds a fixed table of three waves once, in a static initializer. Each wave gets a field color,
 * a music track and ten events, and every event fills only its first spawn slot through
 * createSpawn, with some events also granting power-ups. All spawns use duration 5000. Event times
 * shrink from wave to wave: 15000 in the first, 10000 in the second and 5000 in the third.
 */
package com.torbetor.wormholegame.levels;

import com.torbetor.wormholegame.basic.Colors;
import com.torbetor.wormholegame.basic.MusicManager;
import com.torbetor.wormholegame.enemies.Enemies.EnemyType;
import com.torbetor.wormholegame.powerups.PowerUp.PowerUpType;

public class OnlineLevels {
	
	/**
	 * Filled once at class load; the arrays and objects stay mutable.
	 */
	public static final Wave[] waves = new Wave[3];
	
	static {
		waves[0] = new Wave();
		waves[0].fieldColor = Colors.BLUE;
		waves[0].music = MusicManager.Track.MAIN;
		
		//Wave 1
		Event[] e;
		e = new Event[10];
		// Every event is created before use, so no entry of the array is null. spawn[1], spawn[2],
		// mainWormhole and powerUps stay null unless set below.
		for(int i=0;i<e.length;i++) {
			e[i] = new Event();
		}
		waves[0].events = e;
		
		//10 Basics
		e[0].spawn[0] = createSpawn(EnemyType.BASIC, 10, 5000);
		// Each event of this wave uses time 15000.
		e[0].time = 15*1000;
		//10 Basics
		e[1].spawn[0] = createSpawn(EnemyType.BASIC, 10, 5000);
		e[1].time = 15*1000;
		//10 Basics
		e[2].spawn[0] = createSpawn(EnemyType.BASIC, 10, 5000);
		e[2].time = 15*1000;
		//10 Followers with double shot
		e[3].spawn[0] = createSpawn(EnemyType.FOLLOWER, 10, 5000);
		e[3].time = 15*1000;
		e[3].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
		//10 Basics
		e[4].spawn[0] = createSpawn(EnemyType.BASIC, 10, 5000);
		e[4].time = 15*1000;
		//30 Swarm
		e[5].spawn[0] = createSpawn(EnemyType.SWARM, 30, 5000);
		e[5].time = 15*1000;
		//15 Divider
		e[6].spawn[0] = createSpawn(EnemyType.DIVIDER, 15, 5000);
		e[6].time = 15*1000;
		//10 Shooter
		e[7].spawn[0] = createSpawn(EnemyType.SHOOTER, 10, 5000);
		e[7].time = 15*1000;
		//10 Spinner with Shield
		e[8].spawn[0] = createSpawn(EnemyType.SPINNER, 10, 5000);
		e[8].time = 15*1000;
		e[8].powerUps = new PowerUpType[] {PowerUpType.SHIELD};
		//10 Shielder
		e[9].spawn[0] = createSpawn(EnemyType.SHIELDER, 10, 5000);
		e[9].time = 15*1000;
		
		//Wave 2
		waves[1] = new Wave();
		waves[1].fieldColor = Colors.GREEN;
		waves[1].music = MusicManager.Track.SECOND;
		
		// A fresh array is assigned to e, so waves[0] keeps its own events.
		e = new Event[10];
		for(int i=0;i<e.length;i++) {
			e[i] = new Event();
		}
		waves[1].events = e;
		//15 Vanisher
		e[0].spawn[0] = createSpawn(EnemyType.VANISHER, 15, 5000);
		// Each event of this wave uses time 10000.
		e[0].time = 10*1000;
		//10 Worm
		e[1].spawn[0] = createSpawn(EnemyType.WORM, 10, 5000);
		e[1].time = 10*1000;
		//10 Filled
		e[2].spawn[0] = createSpawn(EnemyType.FILLED, 10, 5000);
		e[2].time = 10*1000;
		//10 Followers with Spread
		e[3].spawn[0] = createSpawn(EnemyType.FOLLOWER, 10, 5000);
		e[3].time = 10*1000;
		e[3].powerUps = new PowerUpType[] {PowerUpType.SPREAD_SHOT};
		//10 Basics
		e[4].spawn[0] = createSpawn(EnemyType.BASIC, 10, 5000);
		e[4].time = 10*1000;
		//30 Swarm
		e[5].spawn[0] = createSpawn(EnemyType.SWARM, 30, 5000);
		e[5].time = 10*1000;
		//15 Divider
		e[6].spawn[0] = createSpawn(EnemyType.DIVIDER, 15, 5000);
		e[6].time = 10*1000;
		//10 Shooter
		e[7].spawn[0] = createSpawn(EnemyType.SHOOTER, 10, 5000);
		e[7].time = 10*1000;
		//10 Spinner with Nuke
		e[8].spawn[0] = createSpawn(EnemyType.SPINNER, 10, 5000);
		e[8].time = 10*1000;
		e[8].powerUps = new PowerUpType[] {PowerUpType.NUKE};
		//10 Shielder
		e[9].spawn[0] = createSpawn(EnemyType.SHIELDER, 10, 5000);
		e[9].time = 10*1000;
		
		//Wave 3
		waves[2] = new Wave();
		waves[2].fieldColor = Colors.RED;
		waves[2].music = MusicManager.Track.FINAL;
		
		e = new Event[10];
		for(int i=0;i<e.length;i++) {
			e[i] = new Event();
		}
		waves[2].events = e;
		//15 Basics
		e[0].spawn[0] = createSpawn(EnemyType.BASIC, 15, 5000);
		// Each event of this wave uses time 5000.
		e[0].time = 5*1000;
		//10 Worm
		e[1].spawn[0] = createSpawn(EnemyType.WORM, 10, 5000);
		e[1].time = 5*1000;
		//10 Filled
		e[2].spawn[0] = createSpawn(EnemyType.FILLED, 10, 5000);
		e[2].time = 5*1000;
		//10 Followers with double shot
		e[3].spawn[0] = createSpawn(EnemyType.FOLLOWER, 10, 5000);
		e[3].time = 5*1000;
		e[3].powerUps = new PowerUpType[] {PowerUpType.DOUBLE_SHOT};
		//10 Basics
		e[4].spawn[0] = createSpawn(EnemyType.BASIC, 10, 5000);
		e[4].time = 5*1000;
		//30 Swarm
		e[5].spawn[0] = createSpawn(EnemyType.SWARM, 30, 5000);
		e[5].time = 5*1000;
		//15 Divider
		e[6].spawn[0] = createSpawn(EnemyType.DIVIDER, 15, 5000);
		e[6].time = 5*1000;
		//10 Shooter
		e[7].spawn[0] = createSpawn(EnemyType.SHOOTER, 10, 5000);
		e[7].time = 5*1000;
		//10 Spinner with Shield
		e[8].spawn[0] = createSpawn(EnemyType.SPINNER, 10, 5000);
		e[8].time = 5*1000;
		e[8].powerUps = new PowerUpType[] {PowerUpType.SHIELD};
		//10 Shielder
		e[9].spawn[0] = createSpawn(EnemyType.SHIELDER, 10, 5000);
		e[9].time = 5*1000;
		
		
	}
	
	/**
	 * Argument order is type, number, duration; createSpawn(SWARM, 30, 5000) gives number 30 and
	 * duration 5000.
	 */
	private static EnemySpawn createSpawn(EnemyType type, int number, int duration) {
		EnemySpawn s = new EnemySpawn();
		s.duration = duration;
		s.number = number;
		s.type = type;
		return s;
	}
}
