/*
 * Plays one looping background track through a static MediaPlayer. setContext must run first: it
 * stores the context, registers a private instance for preference changes and reads the music flag
 * and maximum volume. setTrack only queues a track; update, fed elapsed milliseconds, fades the
 * volume to zero, swaps the player through changeTrack, then fades back up to the maximum. With no
 * player yet, the queued track starts at once at full volume, and toggling the music preference
 * plays or pauses.
 */
package com.torbetor.wormholegame.basic;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.R;

public class MusicManager implements SharedPreferences.OnSharedPreferenceChangeListener {
	public enum Track { MAIN, SECOND, FINAL };
		
	/**
	 * All state is static; the single instance exists only to receive preference callbacks.
	 */
	private static Context mContext;
	private static MediaPlayer mMusic;
	private static MusicManager mManager;
	private static Track mCurrentTrack;
	private static Track mQueuedTrack;
	private static float mVolume = 1.0f;
	private static float mMaxVolume = 1.0f;
	private static boolean mEnabled = true;
	
	private MusicManager(){
		
	}
	
	public static void setContext(Context context){
		mContext = context;
		mManager = new MusicManager();
		Prefs.get().registerOnSharedPreferenceChangeListener(mManager);
		mEnabled = Prefs.get().getBoolean(Prefs.MUSIC, true);
		mMaxVolume = Prefs.get().getFloat(Prefs.VOLUME, 1.0f);

	}
	
	// Fades out before switching to a queued track, then fades back in
	public static void update(long timePassed){
		if(mMusic != null){
			// A full fade always takes 2000 ms whatever the maximum: with max 0.5 and 100 ms
			// frames, each step is 0.025, so 20 frames go from 0.5 to 0.
			float change = ((float)timePassed/2000)*mMaxVolume;
			if(mQueuedTrack != null){
				// The swap happens on the first update after the volume has reached 0, and the new
				// track then fades in on later calls.
				if(mVolume > 0){
					mVolume -= change;
					if(mVolume < 0)
						mVolume = 0;
				}
				else{
					changeTrack(mQueuedTrack);
					mCurrentTrack = mQueuedTrack;
					mQueuedTrack = null;
				}		
				mMusic.setVolume(mVolume, mVolume);
			}else if(mVolume < mMaxVolume ){
				mVolume += change;
				if(mVolume > mMaxVolume)
					mVolume = mMaxVolume;
				mMusic.setVolume(mVolume, mVolume);
			}
		}else if(mQueuedTrack != null){
			changeTrack(mQueuedTrack);
			mCurrentTrack = mQueuedTrack;
			mQueuedTrack = null;
			mVolume = mMaxVolume;
			mMusic.setVolume(mVolume, mVolume);
		}
	}
	
	public static void setMaxVolume(float volume){
		mMaxVolume = volume;
		// Applied at once unless a swap is pending; in that case the fade-in after the swap climbs
		// to the new maximum.
		if(mQueuedTrack == null && mMusic != null){
			mMusic.setVolume(mMaxVolume, mMaxVolume);
			mVolume = mMaxVolume;
		}
	}
	
	private static void changeTrack(Track track){
		// The old player is stopped and released before a new one is created for the requested
		// track.
		stop();
		if(mMusic != null)
			mMusic.release();
		switch(track){
		case FINAL:
			mMusic = MediaPlayer.create(mContext, R.raw.finalloop);
			break;
		case MAIN:
			mMusic = MediaPlayer.create(mContext, R.raw.mainloop);
			break;
		case SECOND:
			mMusic = MediaPlayer.create(mContext, R.raw.secondloop);
			break;
		default:
			break;
		}
		// Looped and started from the beginning, though play does nothing while music is disabled.
		mMusic.setLooping(true);
		play();
	}
	
	public static void setInitalTrack(Track track){
		// Only takes effect before any player exists.
		if(mMusic == null){
			setTrack(track);
		}
	}
	
	public static void setTrack(Track track){
		Log.d("music", "setTrack");
		// Asking for the current track queues nothing; a later call replaces an earlier queued
		// track before the swap.
		if(mCurrentTrack != track)
			mQueuedTrack = track;
	}
	
	public static void play(){
		Log.d("music", "play");
		if(mMusic != null && mEnabled){
			// play always restarts from position 0, whereas resume continues from where pause left
			// off.
			mMusic.seekTo(0);
			mMusic.start();
		}
	}
	
	public static void stop(){
		Log.d("music", "stop");
		if(mMusic != null && mMusic.isPlaying()){
			mMusic.stop();
		}
	}
	
	public static void pause(){
		Log.d("music", "pause");
		if(mMusic != null && mMusic.isPlaying()){
			mMusic.pause();
		}
	}
	
	public static void resume(){
		Log.d("music", "resume");
		if(mMusic != null && !mMusic.isPlaying() && mEnabled){
			mMusic.start();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Other preference keys are ignored; re-enabling restarts the track from the beginning.
		if(Prefs.MUSIC.equals(key)){
			mEnabled = Prefs.get().getBoolean(Prefs.MUSIC, true);
			if(mEnabled)
				play();
			else 
				pause();
		}
	}
}
