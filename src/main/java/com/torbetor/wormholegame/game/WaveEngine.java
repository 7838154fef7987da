/*
 * Runs the wave-by-wave progression of a level as a three-state machine that update advances with
 * elapsed time, picking the single-player or online wave table by game type. A SPAWN step starts
 * the current event: its spawn entries go to idle enemy generators, its main wormhole to the
 * vortex generator and its power-ups to the power-up list. WAIT decides when to move on, and WAVE
 * fades in a "Wave N" title while blending the field color. The player callbacks pause progression
 * from a hit or death until the next spawn. After unparceling, restore must be called to reattach
 * the game objects before update or draw.
 */
package com.torbetor.wormholegame.game;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.torbetor.wormholegame.achievements.GameStats;
import com.torbetor.wormholegame.basic.MusicManager;
import com.torbetor.wormholegame.effects.Spawn;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.enemies.Enemies;
import com.torbetor.wormholegame.enemies.Generator;
import com.torbetor.wormholegame.enemies.VortexGenerator;
import com.torbetor.wormholegame.levels.Event;
import com.torbetor.wormholegame.levels.Levels;
import com.torbetor.wormholegame.levels.OnlineLevels;
import com.torbetor.wormholegame.levels.Wave;
import com.torbetor.wormholegame.player.PlayerListener;
import com.torbetor.wormholegame.powerups.PowerUp;
import com.torbetor.wormholegame.powerups.PowerUps;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;

public class WaveEngine implements Parcelable, PlayerListener {
	private GameEngine.GameType mGameType;

	public static final Parcelable.Creator<WaveEngine> CREATOR =
	new Parcelable.Creator<WaveEngine>() {
		public WaveEngine createFromParcel(Parcel in) {
			return new WaveEngine(in);
		}

		public WaveEngine[] newArray(int size) {
			return new WaveEngine[size];
		}
	};

	/**
	 * WAIT decides whether to advance, WAVE shows the title and color blend, and SPAWN starts the
	 * current event once before returning to WAIT.
	 */
	private enum State {WAIT, WAVE, SPAWN};

	private State mState;
	private PreparedText mWaveBig;
	/**
	 * mTime counts elapsed time since the current wave title began and drives the WAVE fade.
	 * mRecoverTime counts time since the last reset or player spawn. mEventTime counts waiting
	 * time since the current event started.
	 */
	private long mTime;
	private long mRecoverTime;
	private long mEventTime;
	/**
	 * mWave is -1 until the first wave begins, then an index into the wave table; mEvent indexes
	 * that wave's events.
	 */
	private int mWave;
	private int mEvent;
	private int mScoreThreshold;
	private boolean mPlayerReady;

	private Generator[] mGenerators;
	private VortexGenerator mVortexGen;

	private Field mField;
	private Enemies mEnemies;
	private Spawn mSpawn;
	private Vortex mVortex;
	private PowerUps mPowerUps;
	private GameStats mStats;
	/**
	 * mColor is the title RGBA with alpha at index 3, mFieldColor is the color currently applied
	 * to the field, and mPrevColor is the color the blend starts from.
	 */
	private float[] mColor, mFieldColor, mPrevColor;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, and enums come back by name
	 * through valueOf. The game objects stay null here, so restore has to follow.
	 */
	private WaveEngine(Parcel in) {
		mGenerators = new Generator[3];
		mColor = new float[] { 1.0f, 1.0f, 1.0f, 0.0f };
		mFieldColor = new float[] { 0.0f, 0.0f, 1.0f };
		mPrevColor = new float[] { 0.0f, 0.0f, 0.0f };
		mWaveBig = new PreparedText(1,20);
		mGameType = GameEngine.GameType.SINGLE;
		mState = State.WAIT;
		mPlayerReady = true;

		Parcelable[] tPara = in.readParcelableArray(Generator.class.getClassLoader());
		for (int i = 0; i < tPara.length; i++) {
			mGenerators[i] = (Generator) tPara[i];
		}
		mVortexGen = in.readParcelable(VortexGenerator.class.getClassLoader());
		mScoreThreshold = in.readInt();
		mWave = in.readInt();
		in.readFloatArray(mPrevColor);
		mState = State.valueOf(in.readString());
		mGameType = GameEngine.GameType.valueOf(in.readString());
		mPlayerReady = (in.readInt() == 1);
		mEvent = in.readInt();
		mEventTime = in.readLong();
		mRecoverTime = in.readLong();
		mTime = in.readLong();
		in.readFloatArray(mColor);
		in.readFloatArray(mFieldColor);
	}

	public WaveEngine(Enemies enemies, Spawn spawn, Field field, Vortex vortex, PowerUps powerups, GameStats stats) {
		mGenerators = new Generator[3];
		mColor = new float[] { 1.0f, 1.0f, 1.0f, 0.0f };
		mFieldColor = new float[] { 0.0f, 0.0f, 1.0f };
		mPrevColor = new float[] { 0.0f, 0.0f, 0.0f };
		mWaveBig = new PreparedText(1,20);
		mGameType = GameEngine.GameType.SINGLE;
		mState = State.WAIT;
		mPlayerReady = true;

		mVortex = vortex;
		mEnemies = enemies;
		mSpawn = spawn;
		mField = field;
		mPowerUps = powerups;
		mStats = stats;

		for (int i = 0; i < mGenerators.length; i++) {
			mGenerators[i] = new Generator(enemies, spawn, field, vortex);
		}
		mVortexGen = new VortexGenerator(enemies,vortex);

		reset();
	}

	public void reset() {
		mColor[3] = 0.0f;
		mRecoverTime = 0;
		mTime = 0;
		mPlayerReady = true;
		mState = State.WAIT;
		// A value of -1 makes the first WAIT transition start wave 0 with its title instead of
		// advancing an event.
		mWave = -1;
		mEvent = 0;
		mScoreThreshold = 0;
		mSpawn.reset();
		for (Generator g : mGenerators) {
			g.reset();
		}
		mVortexGen.reset();

		// Single-player fields start black and online ones blue; the first wave blends from this
		// color.
		switch (mGameType) {
			case SINGLE:
				mPrevColor[0] = 0.0f;
				mPrevColor[1] = 0.0f;
				mPrevColor[2] = 0.0f;
			break;
			case MULTI_RAND:
			case MULTI_FRIEND:
				mPrevColor[0] = 0.0f;
				mPrevColor[1] = 0.0f;
				mPrevColor[2] = 1.0f;
			break;
		}
		mField.setColor(mPrevColor);
		System.arraycopy(mPrevColor, 0, mFieldColor, 0, 3);
	}

	public void setGameType(GameEngine.GameType type) {
		mGameType = type;
	}

	private boolean generatorsIdle() {
		for (Generator g : mGenerators) {
			if (!g.isIdle()) {
				return false;
			}
		}
		if (!mVortexGen.isIdle()) {
			return false;
		}
		return true;
	}

	private boolean noEnemies() {
		if (mEnemies.getCount() == 0 && generatorsIdle()) {
			return true;
		}
		return false;
	}

	private void startEvent(Wave[] waves) {
		Event current;

		Log.d("Wave","Start event "+mWave+" "+mEvent);
		// Assumes each event has at least three spawn slots, any of which may be null.
		current = waves[mWave].events[mEvent];
		if (current.mainWormhole != null) {
			Log.d("Wave","Generate "+current.mainWormhole.type+" "+current.mainWormhole.number+" "+current.mainWormhole.duration);
			mVortexGen.generate(current.mainWormhole.type,current.mainWormhole.number,current.mainWormhole.duration);
		}

		for (int i = 0; i < 3; i++) {
			if (current.spawn[i] != null) {
				generate(current.spawn[i].type, current.spawn[i].number,current.spawn[i].duration);
			}
		}
		if (current.powerUps != null) {
			for (PowerUp.PowerUpType pType : current.powerUps) {
				mPowerUps.add(pType);
			}
		}
		// Restarting the event clock lets eventExpired measure this event's own duration.
		mEventTime = 0;
	}

	// A negative event time means the event never expires on its own
	private boolean eventExpired(Wave[] waves, long time) {
		// Example: with an event time of 3000, an elapsed 3000 is not expired but 3001 is.
		if ((waves[mWave].events[mEvent].time < 0) || time <= waves[mWave].events[mEvent].time) {
			return false;
		}
		return true;
	}

	private void updateWaves(Wave[] waves, long eTime, int score) {
		// mRecoverTime keeps growing, and onPlayerSpawn and reset set it back to 0. Every state
		// then waits for more than 2000 of elapsed time.
		mRecoverTime += eTime;
		// Give the player a short grace period after (re)spawning
		if (mRecoverTime > 2000) {
			switch (mState) {
				case WAIT:
					// Event time only grows while waiting, after the grace period.
					mEventTime += eTime;
					// Advance when the player is ready and either the field is empty with all
					// generators idle, or a wave is running and its current event has timed out.
					// The mWave check keeps eventExpired from indexing wave -1.
					if (mPlayerReady && (noEnemies() || ((mWave >= 0) && eventExpired(waves, mEventTime)))) {
						mState = State.WAVE;
						// On the first advance, wave 0 starts in the WAVE state with mEvent still
						// 0, so the following SPAWN starts event 0.
						if (mWave == -1) {
							mStats.newWave();
							mWave = 0;
							String waveString = "Wave " + (mWave + 1);
							Text.prepare(mWaveBig, waveString, 1.75f, 0.0f, 0.0f,
								Text.Alignment.CENTER,true,mColor);
							mTime = 0;
							if (waves[mWave].music != null) {
								MusicManager.setTrack(waves[mWave].music);
							}

							break;
						}
						mState = State.SPAWN;
						// Later advances move to the next event. If the wave has none left, play
						// moves to the next wave and shows its title first.
						mEvent++;
						if (mEvent >= waves[mWave].events.length) {
							mState = State.WAVE;
							mWave++;
							// Past the last wave, play stays on it and goes straight to SPAWN, so
							// its events repeat from the first without the title fade or color
							// blend. Stats, music and the title text are still updated.
							if (mWave >= waves.length) {
								mWave = waves.length-1;
								mState = State.SPAWN;
							}
							mEvent = 0;

							if (waves[mWave].music != null) {
								MusicManager.setTrack(waves[mWave].music);
							}

							mStats.newWave();
							String waveString = "Wave " + (mWave + 1);
							Text.prepare(mWaveBig, waveString, 1.75f, 0.0f, 0.0f,
								Text.Alignment.CENTER,true,mColor);
							mTime = 0;
						}
					}
					break;
				case WAVE:
					float[] tFieldColor = waves[mWave].fieldColor;
					// After 5000 the blend is set exactly to the wave's color, which also becomes
					// the base for the next wave's blend.
					if (mTime > 5000) {
						mState = State.SPAWN;
						mColor[3] = 0.0f;
						System.arraycopy(tFieldColor,0,mPrevColor,0,3);
						System.arraycopy(tFieldColor,0,mFieldColor,0,3);
						mField.setColor(tFieldColor);
						
						break;
					}
					// Fade the wave title in and out while blending to the new field color
					float tAlpha = (mTime - 2500) / 2500.0f;
					if (tAlpha < 0.0f) tAlpha = -tAlpha;
					mColor[3] = 1.0f - tAlpha;

					// Blends linearly from mPrevColor to the wave color, so at mTime 2500 each
					// channel is halfway.
					float aPercent = (mTime) / 5000.0f;
					for (int i = 0; i < 3; i++) {
						mFieldColor[i] = mPrevColor[i] + (tFieldColor[i] - mPrevColor[i]) * aPercent;
					}
					mField.setColor(mFieldColor);
				break;
				case SPAWN:
					// SPAWN lasts one update: the event starts and control returns to WAIT.
					startEvent(waves);
					mState = State.WAIT;
				break;
			}
		}
	}

	public void update(long eTime, int score) {
		// mTime grows every frame, even during the recovery grace period.
		mTime += eTime;
		switch (mGameType) {
			case SINGLE:
				updateWaves(Levels.waves, eTime, score);
			break;
			case MULTI_RAND:
			case MULTI_FRIEND:
				updateWaves(OnlineLevels.waves, eTime, score);
			break;
		}

		// Generators keep running every frame whatever the wave state.
		for (Generator g : mGenerators) {
			g.update(eTime);
		}
		mVortexGen.update(eTime);
	}

	public void draw() {
		// Only single-player shows the wave title, and only during WAVE.
		switch (mGameType) {
			case SINGLE:
				switch (mState) {
					case WAVE:
						mWaveBig.setColor(mColor);
						Text.draw(mWaveBig);
					break;
				}
			break;
		}
	}

	/**
	 * Hands the request to the first idle generator; if all three are busy, the request is
	 * dropped.
	 */
	private void generate(Enemies.EnemyType type, int num, int duration) {
		for (Generator g : mGenerators) {
			if (g.isIdle()) {
				g.generate(type, num, duration);
				return;
			}
		}
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match the Parcel constructor. Neither the game objects nor the prepared title
	 * are written.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelableArray(mGenerators,0);
		out.writeParcelable(mVortexGen,0);
		out.writeInt(mScoreThreshold);
		out.writeInt(mWave);
		out.writeFloatArray(mPrevColor);
		out.writeString(mState.toString());
		out.writeString(mGameType.toString());
		out.writeInt(mPlayerReady ? 1 : 0);
		out.writeInt(mEvent);
		out.writeLong(mEventTime);
		out.writeLong(mRecoverTime);
		out.writeLong(mTime);
		out.writeFloatArray(mColor);
		out.writeFloatArray(mFieldColor);
	}

	/**
	 * Reattaches the game objects after unparceling, reapplies the saved field color and rebuilds
	 * the title text. It then passes the objects on to each generator.
	 */
	public void restore(Enemies enemies, Spawn spawn, Field field, Vortex vortex, PowerUps powerups, GameStats stats) {
		mVortex = vortex;
		mEnemies = enemies;
		mSpawn = spawn;
		mField = field;
		mField.setColor(mFieldColor);
		mPowerUps = powerups;
		mStats = stats;

		String waveString = "Wave " + (mWave + 1);
		Text.prepare(mWaveBig, waveString, 1.75f, 0.0f, 0.0f,
			Text.Alignment.CENTER,true,mColor);
		for (int i = 0; i < mGenerators.length; i++) {
			mGenerators[i].restore(enemies,spawn,field,vortex);
		}
		mVortexGen.restore(enemies,vortex);
	}
		
	/**
	 * Clearing mPlayerReady stops WAIT from advancing until onPlayerSpawn.
	 */
	@Override
	public void onPlayerKilled() {
		mVortex.move(false);
		mPlayerReady = false;
	}

	/**
	 * Setting mRecoverTime to 0 restarts the grace period, so waves resume only after more than
	 * 2000 further elapsed time.
	 */
	@Override
	public void onPlayerSpawn() {
		mVortex.move(true);
		mPlayerReady = true;
		mRecoverTime = 0;
	}

	/**
	 * Like a death, a hit stops progression until the next spawn, and it also closes every enemy
	 * generator and the wormhole generator.
	 */
	@Override
	public void onPlayerHit() {
		mVortex.move(false);
		for (Generator g : mGenerators) {
			g.close();
		}
		mVortexGen.close();

		mPlayerReady = false;
	}
}
