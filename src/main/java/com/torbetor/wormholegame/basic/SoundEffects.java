/*
 * Loads laser and explosion samples into one shared SoundPool of up to 20 streams; initalize must
 * run before play, and LASER and EXPLOSION hold the returned sound ids.
 */
package com.torbetor.wormholegame.basic;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.torbetor.wormholegame.R;

public class SoundEffects {
	private static SoundPool sounds;
	public static int LASER;
	public static int EXPLOSION;
	
	public static void initalize(Context context){
		sounds = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		LASER = sounds.load(context, R.raw.laser , 1);
		EXPLOSION = sounds.load(context, R.raw.explosion , 1);
	}

	public static void play(int sound, float volume){
		// Same volume on both channels, priority 0, no loop, normal rate.
		sounds.play(sound, volume, volume, 0, 0, 1.0f);
	}
}
