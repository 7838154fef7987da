/*
 * Holds a wave's field color, its events and its music track.
 */
package com.torbetor.wormholegame.levels;

import com.torbetor.wormholegame.basic.MusicManager.Track;

public class Wave
{
	public float[] fieldColor;
	public Event[] events;
	public Track music;
}
