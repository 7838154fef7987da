package com.torbetor.wormholegame.game;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.torbetor.wormholegame.Poster;
import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.achievements.GameStats;
import com.torbetor.wormholegame.achievements.Medals;
import com.torbetor.wormholegame.achievements.StatsDialog;
import com.torbetor.wormholegame.basic.Drawable;
import com.torbetor.wormholegame.basic.MusicManager;
import com.torbetor.wormholegame.basic.MusicManager.Track;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.connection.Connection;
import com.torbetor.wormholegame.connection.Connection.ErrorType;
import com.torbetor.wormholegame.connection.Packet;
import com.torbetor.wormholegame.connection.PacketHandler;
import com.torbetor.wormholegame.database.DataSource;
import com.torbetor.wormholegame.database.Score;
import com.torbetor.wormholegame.effects.Explosion;
import com.torbetor.wormholegame.effects.Flash;
import com.torbetor.wormholegame.effects.Spawn;
import com.torbetor.wormholegame.effects.Stars;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.enemies.BasicEnemy;
import com.torbetor.wormholegame.enemies.Enemies;
import com.torbetor.wormholegame.enemies.Enemies.EnemyType;
import com.torbetor.wormholegame.geometry.Vec2f;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.GraphicsEngine.ProgramType;
import com.torbetor.wormholegame.input.GamePad;
import com.torbetor.wormholegame.input.Joystick;
import com.torbetor.wormholegame.menu.FlowManager;
import com.torbetor.wormholegame.player.Laser;
import com.torbetor.wormholegame.player.Laser.LaserModes;
import com.torbetor.wormholegame.player.PlayerListener;
import com.torbetor.wormholegame.player.PlayerShip;
import com.torbetor.wormholegame.powerups.PowerUps;
import com.torbetor.wormholegame.tutorial.GameTutorial;
import com.torbetor.wormholegame.ui.BasicDialog;
import com.torbetor.wormholegame.ui.ClickListener;
import com.torbetor.wormholegame.ui.OptionDialog;
import com.torbetor.wormholegame.ui.PauseIcon;
import com.torbetor.wormholegame.ui.PreparedText;
import com.torbetor.wormholegame.ui.Text;
import com.torbetor.wormholegame.ui.Text.Alignment;

import java.util.List;

/**
 * Central game controller: owns the world objects, routes touch, key, gamepad and network input
 * according to mState, and is saved and restored across activity recreation as a Parcelable.
 */
public class GameEngine implements PlayerListener, Touchable, PacketHandler, ClickListener, Drawable, Parcelable, OnClickListener, OnCancelListener {
	private static final int PAUSE_ID = 100;
	
	public static final Parcelable.Creator<GameEngine> CREATOR = new Parcelable.Creator<GameEngine>() {
		public GameEngine createFromParcel(Parcel in) {
			return new GameEngine(in);
		}

		public GameEngine[] newArray(int size) {
			return new GameEngine[size];
		}
	};
	
	// Constants
	public static enum GameType {
		SINGLE,
		MULTI_RAND,
		MULTI_FRIEND
	}
	
	private enum State {
		TUTORIAL,
		RUN,
		PAIR,
		PAUSED,
		SHOW_STATS,
		SHOW_RESULTS,
		PROMPT_NAME,
		WAIT_PLAYER,
		EXIT,		// Waiting for the user to respond to the exit prompt
		CONTINUE	// Waiting for the user to decide if he/she wishes to continue playing
	}
	
	// Variables
	private float[] mViewMatrix = new float[16];
	private float[] mProjMatrix = new float[16];
	private float[] mVPMatrix = new float[16];

	private Packet mPacket = new Packet();

	private GameType mGameType = GameType.SINGLE;
	private State mState = State.RUN;

	private boolean mPlayerAlive = true;
	private boolean mHasRun = false;
	private boolean mActive = false;
	private boolean mTimeSlow = false;

	private boolean mPlayerReady;
	private float mScreenRatio;
	private String mOpponentAlias = null;
	private int mOpponentScore = 0;

	private PreparedText mLeftText = new PreparedText(1, 30);
	private PreparedText mRightText = new PreparedText(1, 30);

	private String mAlias;
	private int mScore = 0;
	private long mFlushTime = 0;
	private int mPentalty = 100000;
	private long mTotalTime;
	private int mHighScore;
	private long mTimeSlowTime;

	// Objects
	private FlowManager mManager;

	private Context mContext;
	private Handler mHandler;
	private DataSource mScoreDataSource;

	private Connection mConnection;
	private GameStats mStats;
	private Stars mStars;

	private Field mField;
	private Vortex mVortex;
	private Spawn mSpawn;
	private Explosion mExplosion;
	private PlayerShip mPlayerShip;
	private Laser mLaser;
	private Enemies mEnemies;
	private StatsDialog mStatsDialog;
	private Flash mFlash;
	private PowerUps mPowerUps;
	private WaveEngine mWaveEngine;

	private Joystick mLeftStick;
	private Joystick mRightStick;
	private BasicDialog mDialog;
	private OptionDialog mBackDialog;
	private OptionDialog mContinueDialog;
	private PauseIcon mPauseIcon;

	private GameTutorial mTutorial;
	private EditText mInput;
	private AlertDialog mHighScoreDialog;

	private GameEngine(Parcel in) {
		loadFromParcel(in);
	}

	/**
	 * Registers with the connection immediately, so packets can arrive before setGameType is
	 * called.
	 */
	public GameEngine(FlowManager manager, DataSource scoreSource, Context context, Handler handler, Connection connection) {
		// Save the references
		mContext = context;
		mHandler = handler;
		mManager = manager;
		mScoreDataSource = scoreSource;
		mConnection = connection;

		// Instantiate objects
		mStats = new GameStats();
		mStars = new Stars(15.0f, 10.0f, 100);

		// The field
		mField = new Field();
		mVortex = new Vortex(mField);
		mSpawn = new Spawn();

		// Player ship, laser and explosions
		mExplosion = new Explosion(mVortex);
		mPlayerShip = new PlayerShip(this, mVortex, mField, mStats);
		mLaser = new Laser(mVortex, mPlayerShip, mExplosion, mField, mStats);

		// The monsters
		mEnemies = new Enemies(this, mVortex, mField, mPlayerShip, mExplosion, mStats);

		mStatsDialog = new StatsDialog(mStats, mEnemies);
		mStatsDialog.setListener(this);

		// Other effects
		mFlash = new Flash();
		mPowerUps = new PowerUps(mPlayerShip, mVortex, mField, mEnemies, mLaser, mFlash, this, mStats);

		// Wave engine
		mWaveEngine = new WaveEngine(mEnemies, mSpawn, mField, mVortex, mPowerUps, mStats);

		// User action
		mLeftStick = new Joystick(0.4f);
		mRightStick = new Joystick(0.4f);

		// Dialogs
		mDialog = new BasicDialog();
		mDialog.setClickListener(this);

		mBackDialog = new OptionDialog(0.95f);
		mBackDialog.setClickListener(this);

		mContinueDialog = new OptionDialog(1.0f);
		mContinueDialog.setClickListener(this);
		
		mPauseIcon = new PauseIcon();
		mPauseIcon.setListener(this, PAUSE_ID);
		
		mTutorial = new GameTutorial();

		// Add the Handler
		mConnection.addHandler(this);
	}

	/**
	 * Only single play in RUN, PAUSED or EXIT consumes back. A repeat press while the prompt is
	 * open is consumed without reopening it.
	 */
	public boolean onBackPressed() {
		// Handle the back button
		if (mGameType == GameType.SINGLE) {
			if (mState == State.RUN || mState == State.EXIT || mState == State.PAUSED) {
				if (mState != State.EXIT) {
					// Pop the dialog
					mBackDialog.setMessage("Return to the menu?\nYour game will be saved.");
					mBackDialog.show();
					mState = State.EXIT;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void onSurfaceCreated() {
		// Notify the game objects that the surface was created
		mExplosion.onSurfaceCreated();
		mPlayerShip.onSurfaceCreated();
		mLaser.onSurfaceCreated();
		mEnemies.onSurfaceCreated();
		mLeftStick.onSurfaceCreated();
		mRightStick.onSurfaceCreated();
		mDialog.onSurfaceCreated();
		mBackDialog.onSurfaceCreated();
		mContinueDialog.onSurfaceCreated();
		mPauseIcon.onSurfaceCreated();
		mPowerUps.onSurfaceCreated();
		mFlash.onSurfaceCreated();
		mStatsDialog.onSurfaceCreated();
		Medals.onSurfaceCreated();
		mTutorial.onSurfaceCreated();
	}

	public void enable() {
		mActive = true;
	}

	public void disable() {
		mActive = false;
	}

	public void pause() {
		breakConnection();

		switch (mState) {
		// Falls through to RUN: the exit prompt is closed, then the game is paused the same way as
		// from RUN.
		case EXIT:
			mBackDialog.dismiss();
		case RUN:
			// Show the paused dialog
			mDialog.show();
			mDialog.setMessage("Paused\nTouch anywhere to\n continue");
			mState = State.PAUSED;
			mLeftStick.reset();
			mRightStick.reset();
			mLaser.disable();
			mPlayerShip.applyForce(0, 0);
			break;
		case PROMPT_NAME:
			// The next update builds the name dialog again.
			if (mHighScoreDialog != null)
				mHighScoreDialog.dismiss();
			mHasRun = false;
			break;
		default: 
			// Do nothing
			break;
		}
	}

	public void stop() {
		breakConnection();
	}

	/**
	 * Tells the peer the session is ending, flushes at once, and stops receiving packets. Callers
	 * that go online again must call addHandler again afterwards.
	 */
	private void breakConnection() {
		// Teminate any connections
		if (isOnline()) {
			mPacket.type = Packet.EXIT;
			mConnection.sendPacket(mPacket);
			mConnection.flush();
			mConnection.removeHandler(this);
		}
	}

	private boolean isOnline() {
		return mGameType == GameType.MULTI_RAND || mGameType == GameType.MULTI_FRIEND;
	}

	public void setOpponentAlias(String alias) {
		mOpponentAlias = alias;
	}

	private void initializeJoysticks() {
		// Set the joystick radii and centers
		float normRad = Prefs.get().getFloat(Prefs.JOYSTICK, 0.5f);
		// Maps the stored 0..1 size preference to a radius of 0.1..0.6. The default 0.5 gives
		// 0.35.
		float rad = normRad * 0.5f + 0.1f;
		float x = 0.075f;
		float y = 0.075f;

		// Set the size
		mLeftStick.setRadious(rad);
		mRightStick.setRadious(rad);

		// Set the outline positions
		mLeftStick.setOutline(-mScreenRatio + rad + x, -1.0f + rad + y);
		// Each stick centre sits one radius plus a 0.075 margin in from its bottom corner, so the
		// outline stays on screen for any screen ratio.
		mRightStick.setOutline(mScreenRatio - rad - x, -1.0f + rad + y);
	}

	public void setGameType(GameType type) {
		Log.d("Con", "Set Game Type");
		mGameType = type;
		mWaveEngine.setGameType(type);

		// Check the Game type to determine what state to go to
		switch (type) {
		case SINGLE:
			// State.Run is used by the single player situation
			if (!Prefs.get().getBoolean(Prefs.GAME_TUTORIAL, false)) {
				mTutorial.show();
				mState = State.TUTORIAL;
			} else {
				mState = State.RUN;
			}
			mDialog.clear();
			break;

		case MULTI_RAND:
			breakConnection();

			// Listen for packets again
			mConnection.addHandler(this);

			mOpponentAlias = null;

			// We want to find a partner
			mHasRun = false;
			mState = State.PAIR;
			mDialog.show();
			mDialog.setMessage("Looking for player...");
			break;

		case MULTI_FRIEND:
			breakConnection();

			// Listen for packets again
			mConnection.addHandler(this);

			// Request pairing with the friend
			mPacket.type = Packet.PAIR_FRIEND;
			mPacket.strings[0] = mOpponentAlias;
			mConnection.sendPacket(mPacket);
			mConnection.flush();

			// We want to find a partner
			mHasRun = true;
			mState = State.PAIR;

			mDialog.show();
			mDialog.setMessage("Waiting for player...");
			break;
		}
		// Reset the joysticks
		mLeftStick.reset();
		mRightStick.reset();
		initializeJoysticks();

		mStats.reset();
		mStatsDialog.reset();

		// Make sure the laser is disabled
		mLaser.disable();
		mPlayerShip.applyForce(0, 0);
		mPlayerShip.updateShip();
	}

	@Override
	public void setScreenSize(int height, float ratio) {
		// Save the ratio
		mScreenRatio = ratio;

		// Calculate the proj matrix
		Matrix.frustumM(mProjMatrix, 0, -mScreenRatio, mScreenRatio, -1, 1, 3, 7);

		mDialog.setScreenSize(height, ratio);
		mBackDialog.setScreenSize(height, ratio);
		mContinueDialog.setScreenSize(height, ratio);
		mPauseIcon.setScreenSize(height, ratio);
		mPauseIcon.setPosition(ratio - 0.1f, 0.9f);
		mPlayerShip.setScreenSize(height, ratio);
		mPowerUps.setScreenSize(height, ratio);
		mFlash.setScreenSize(height, ratio);
		mStatsDialog.setScreenSize(height, ratio);

		mTutorial.setScreenSize(height, ratio);
		
		// Update the text
		Text.prepare(mLeftText, Integer.toString(mScore), 0.5f, -mScreenRatio + 0.1f, 0.9f, Alignment.LEFT, false);
	}

	private void updateFlush(long eTime) {
		// Flush the connection when it hasn't been flushed in a while
		mFlushTime += eTime;
		// Packets are batched and flushed at most about every 250 ms of accumulated game time,
		// rather than on every send.
		if (mFlushTime > 250) {
			mConnection.flush();
			mFlushTime = 0;
		}
	}

	public void slowTime() {
		mTimeSlow = true;
		mTimeSlowTime = 0;
	}
	
	public void restoreTime() {
		mTimeSlow = false;
	}

	public void update(long eTime) {
		if (isOnline()) {
			// Check the game timeout
			boolean connected = mConnection.testConnection(eTime);

			// End the game if we're off the internet
			if(!connected) {
				Poster.makeToast("Connection timed out! Try again with a stronger signal.");
				mManager.onBackPressed();
			}
		}
		
		
		// Update the dialogs and icons
		mDialog.update(eTime);
		mBackDialog.update(eTime);
		mContinueDialog.update(eTime);
		mPauseIcon.update(eTime);
		mTutorial.update(eTime);

		// Update the controls
		mLeftStick.update(eTime);
		mRightStick.update(eTime);

		// Update the total time
		mTotalTime += eTime;
		
		// Take actions for the current state
		switch (mState) {
		case RUN:
			// Update stats
			mStats.totalTime += eTime;

			if (mTimeSlow) {
				float contrib = 0;
				mTimeSlowTime += eTime;
				
				// Ease into the slowdown over the first second, then ease out over the last
				// second, from 19000 to 20000 ms.
				if (mTimeSlowTime < 1000) {
					// Increase the slowdown
					contrib = 1.0f - mTimeSlowTime/1000.0f;
				} else if (mTimeSlowTime > 19000) {
					// Decrease the slowdown
					contrib = (mTimeSlowTime - 19000)/1000.0f;
					if (mTimeSlowTime > 20000) {
						mTimeSlow = false;
					}
				}
				
				// Scale the eTime
				eTime = (long) (eTime * (contrib * 0.5f + 0.5f));
			}
			
			
			// Track the time spent at full throttle and standing still
			if (mLeftStick.isMax()) 
				mStats.fullThrottleTime += eTime;
			if (mLeftStick.isCenter())
				mStats.stationaryTime += eTime;

			// Update the items in the world
			mVortex.update(eTime);
			mWaveEngine.update(eTime, mScore);
			mSpawn.update(eTime);

			// Update the ship and projectiles
			mPlayerShip.update(eTime);
			mPowerUps.update(eTime);
			mLaser.update(eTime);

			// Update the enemies and check for hits/ kills
			mEnemies.update(eTime);
			mEnemies.checkHit(mLaser);
			mEnemies.checkHit(mPlayerShip, eTime);

			// Update the effects
			mExplosion.update(eTime);
			mFlash.update(eTime);

			// Flush the connection
			if (isOnline()) updateFlush(eTime);
			break;

		case PAIR:
			// mHasRun makes the random pairing request go out once. MULTI_FRIEND sets it to true,
			// so no random request is sent there.
			if (!mHasRun) {
				mDialog.setMessage("Looking for player...");

				// Send out the random pairing request
				mPacket.type = Packet.PAIR;
				mConnection.sendPacket(mPacket);
				mConnection.flush();
				mHasRun = true;
			}
			break;

		case SHOW_STATS:
			mStatsDialog.update(eTime);
			break;

		case PROMPT_NAME:
			mStatsDialog.update(eTime);
			// mHasRun stops this from opening a new dialog every frame. The dialog is built
			// through mHandler because views must be created on the thread that owns the handler's
			// looper.
			if (!mHasRun) {
				mAlias = Prefs.get().getString(Prefs.SINGLE, "");
				
				GameEngine engine = this;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Builder builder = new Builder(mContext);
						mInput = new EditText(mContext);
						builder.setPositiveButton("Submit", engine);
						builder.setOnCancelListener(engine);
						// Not cancelable, so the dialog closes only through Submit.
						builder.setCancelable(false);
						mInput.setText(mAlias);
						builder.setTitle("New High Score! Enter Your Name");
						mHighScoreDialog = builder.create();
						mHighScoreDialog.setView(mInput, 10, 0, 10, 0);
						mHighScoreDialog.show();
					}
				});
				mHasRun = true;
			}
			break;

		case WAIT_PLAYER:
			mDialog.setMessage("Waiting for player...");
			if (mPlayerReady) {
				mDialog.dismiss();
				mOpponentScore = 0;
				Text.prepare(mRightText, mOpponentAlias + ": " + mOpponentScore, 0.5f, mScreenRatio - 0.1f, 0.9f, Alignment.RIGHT, false);
				mState = State.RUN;
			}
		default:
			break;
		}
	}

	public void draw() {
		// The far plane is 20 here but 7 in setScreenSize; this per-frame projection is the one
		// used for drawing.
		Matrix.frustumM(mProjMatrix, 0, -mScreenRatio, mScreenRatio, -1, 1, 3, 20);

		// Set the camera position (View matrix)
		Vec2f center = mPlayerShip.getCenter();
		// The camera follows the ship at half its offset and looks toward 0.7 of it, giving a
		// slight tilt toward the ship.
		Matrix.setLookAtM(mViewMatrix, 0, center.x * 0.5f, center.y * 0.5f, 4f, center.x * 0.7f, center.y * 0.7f, 0f, 0f, 1.0f, 0.0f);

		// Calculate the projection and view transformation
		Matrix.multiplyMM(mVPMatrix, 0, mProjMatrix, 0, mViewMatrix, 0);

		GraphicsEngine.setProjMatrix(mVPMatrix);

		// Draw the stars
		mStars.draw();
		
		mVortex.setUp();
		mSpawn.setUp();
		
		// Draw the field
		mField.draw();

		// Draw objects
		mVortex.draw();
		mSpawn.draw();
		mEnemies.draw();
		mPowerUps.draw();
		mLaser.draw();
		mExplosion.draw();
		mPlayerShip.draw();

		// Draw the controls and other effects
		GraphicsEngine.disableDistortions();
		GraphicsEngine.setOrthoMatrix();
		mFlash.draw();
		mLeftStick.draw();
		mRightStick.draw();

		// Draw the text
		GraphicsEngine.setProgram(ProgramType.TEXTURE);
		Text.draw(mLeftText);
		if (isOnline()) {
			// The opponent label is drawn only once an opponent alias is known.
			if (mOpponentAlias != null)
				Text.draw(mRightText);
		} else {
			// Draw the pause icon
			mPauseIcon.draw();
		}

		// Draw the wave label
		mWaveEngine.draw();

		// Draw the stats
		mStatsDialog.draw();
		
		// Draw the dialogs
		if (mDialog.isShown())
			mDialog.draw();
		if (mBackDialog.isShown())
			mBackDialog.draw();
		if (mContinueDialog.isShown())
			mContinueDialog.draw();
		
		mTutorial.draw();
	}

	public void reset() {
		Log.d("Con", "Reset");
		// Reset the vortex and the world
		mVortex.reset();
		mVortex.move(true);
		mEnemies.reset();
		mWaveEngine.reset();
		mPauseIcon.reset();

		// Reset the objects
		mSpawn.reset();
		mExplosion.reset();
		mPlayerShip.reset();
		mLaser.reset();
		mFlash.reset();
		mPowerUps.reset();

		// Timers
		mTotalTime = 0;

		// Reset the text
		mScore = 0;
		mPentalty = 100000;
		Text.prepare(mLeftText, Integer.toString(mScore), 0.5f, -mScreenRatio + 0.1f, 0.9f, Alignment.LEFT, false);
		
		// Reset the time slow
		mTimeSlow = false;

		// Update all the objects in the game
		State tmp = mState;
		mState = State.RUN;
		update(0);
		mState = tmp;

		MusicManager.setTrack(Track.MAIN);
	}

	private void updateScore() {
		// Update the left text
		Text.prepare(mLeftText, Integer.toString(mScore), 0.5f, -mScreenRatio + 0.1f, 0.9f, Alignment.LEFT, false);
	}

	public void onEnemyKilled(BasicEnemy e, boolean shot) {
		// Points count only for enemies that were shot while the ship is alive.
		if (shot && !mPlayerShip.isDead()) {
			// Update the score if this enemy was shot
			mScore += e.POINT_VALUE;
			mStats.score = mScore;
			updateScore();
		}
		if(isOnline()) {
			// Only enemies this player shot, and that did not come from the opponent, are sent
			// across, so kills are not echoed back and forth.
			if (!e.mFromOpponent && shot) {
				// Send the opponent notification of the killed enemy
				mPacket.type = Packet.ENEMY_KILLED;
				int type = Enemies.getIntFromType(e.TYPE);
				Log.w("Online", "Type: " + type);
				// Enemy kinds mapped to -1 or 3 are never forwarded to the opponent.
				if (type != -1 && type != 3) {
					mPacket.data = type;
					mConnection.sendPacket(mPacket);
				}
			}
			// Send the current score
			mPacket.type = Packet.SCORE;
			mPacket.data = mScore;
			mConnection.sendPacket(mPacket);
		}
	}

	private boolean checkHighScore() {
		boolean ret = true;
		List<Score> scores = mScoreDataSource.getAllScores();
		// A full table holds 5 scores and the last entry is treated as the lowest. With fewer than
		// 5 entries, any score qualifies.
		if (scores.size() >= 5) {
			Score min = scores.get(scores.size() - 1);
			ret = mScore > min.score;
		}
		return ret;
	}

	private void addHighScore(String alias) {
		// Pull the scores from the database
		List<Score> scores = mScoreDataSource.getAllScores();
		// Below 5 entries a new row is added; otherwise the last entry's row is overwritten with
		// mHighScore.
		if (scores.size() < 5) {
			// We need to create the score
			mScoreDataSource.createScore(mHighScore, alias);
		} else {
			Score min = scores.get(scores.size() - 1);

			// Update the score
			mScoreDataSource.updateScore(min.id, mHighScore, alias);
		}
	}

	@Override
	public void onPlayerKilled() {
		mWaveEngine.onPlayerKilled();
		mPlayerAlive = false;

		switch (mGameType) {
		case SINGLE:
			// A respawn can only be continued when the score covers the penalty, so the field is
			// cleared here as it is on a hit.
			if (mScore >= mPentalty) {
				onPlayerHit();
			}
			break;
		case MULTI_RAND:
		case MULTI_FRIEND:
			// Send a player dead message
			mPacket.type = Packet.DIED;
			mConnection.sendPacket(mPacket);
			mConnection.flush();
			mPlayerReady = false;
			break;
		}
	}

	@Override
	public void onPlayerSpawn() {
		mWaveEngine.onPlayerSpawn();
		if(!mPlayerAlive) {
			// The player respawned after dying
			if (mScore >= mPentalty && mGameType == GameType.SINGLE) {
				mContinueDialog.setMessage("Continue playing?\n\nScore penalty: -" + mPentalty);
				mContinueDialog.show();
				mState = State.CONTINUE;
			} else {
				gameOver();
			}
		}
	}

	private void gameOver() {
		// Perform the required actions based on the game type
		switch (mGameType) {
		case SINGLE:
			// Log the stats
			mStats.log();
			mStatsDialog.updateStats();
			mStatsDialog.showStats();
			SharedPreferences prefs = Prefs.get();

			// Determine if to ask for a rating
			int plays = prefs.getInt(Prefs.GAME_PLAYS, 0);
			plays++;
			prefs.edit().putInt(Prefs.GAME_PLAYS, plays).commit();

			int ratePlays = prefs.getInt(Prefs.RATE_PLAYS, 10);
			if (plays > ratePlays && ratePlays != -1) {
				mManager.rateGame();
			}

			// Check for high score
			if (checkHighScore()) {
				mHighScore = mScore;
				mStatsDialog.update(0);
				mState = State.PROMPT_NAME;
				mHasRun = false;
			} else {
				mState = State.SHOW_STATS;
			}
			break;

		case MULTI_RAND:
		case MULTI_FRIEND:
			mState = State.SHOW_RESULTS;
			mDialog.setMessage("You lost.\nScore: " + mScore + "\nTap to continue");
			mDialog.show();
			mState = State.SHOW_RESULTS;
			break;
		}

		// Reset the game
		reset();
		mPlayerAlive = true;
	}

	@Override
	public void onPlayerHit() {
		mWaveEngine.onPlayerHit();
		mEnemies.explodeAll();
		mPowerUps.reset();
		
		restoreTime();
		
		mLaser.setMode(LaserModes.BASIC);
	}

	@Override
	public boolean onTouchDown(int id, float x, float y) {
		float sX, sY;

		// Take the proper action based on the state of the game
		switch (mState) {
		// Falls through twice. The touch resumes the game, the tutorial dismissal check runs, and
		// then the same touch is also passed to the joysticks in default.
		case PAUSED:
			mDialog.dismiss();
			mState = State.RUN;
		case TUTORIAL:
			if (mTutorial.dismiss()) {
				mState = State.RUN;
				Prefs.get().edit().putBoolean(Prefs.GAME_TUTORIAL, true).commit();
			}
		// SHOW_STATS, SHOW_RESULTS, EXIT and CONTINUE below are separate labels, so those states
		// never reach the joystick handling.
		default:
			// The various controls
			if (mRightStick.onTouchDown(id, x, y)) {
				sX = mRightStick.getX();
				sY = mRightStick.getY();

				// A centred right stick gives no direction, so the laser is only enabled for a
				// non-zero aim while alive.
				if ((sX != 0 || sY != 0) && !mPlayerShip.isDead()) {
					mLaser.enable(sX, sY);
				}

				return true;
			} else if (mLeftStick.onTouchDown(id, x, y)) {
				mPlayerShip.applyForce(mLeftStick.getX(), mLeftStick.getY());
				return true;
			}

			if (mGameType == GameType.SINGLE) {
				if (mPauseIcon.onTouchDown(id, x, y)) {
					return true;
				}
			}
			break;

		case SHOW_STATS:
			if (mStatsDialog.onTouchDown(id, x, y)) {
				return true;
			}
			break;

		case SHOW_RESULTS:
			// Pass the touch to the results dialog
			if (mDialog.onTouchDown(id, x, y)) {
				return true;
			}
			break;

		case EXIT:
			if (mBackDialog.onTouchDown(id, x, y)) {
				return true;
			}
			break;

		case CONTINUE:
			if (mContinueDialog.onTouchDown(id, x, y)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchMove(int id, float x, float y) {
		float sX, sY;
		// Dialog touches take priority over the sticks and are checked only in their own states;
		// mDialog is checked in every state.
		if ((mState == State.SHOW_STATS && mStatsDialog.onTouchMove(id, x, y)) ||
				(mState == State.EXIT && mBackDialog.onTouchMove(id, x, y)) || 
				(mState == State.CONTINUE && mContinueDialog.onTouchMove(id, x, y)) ||
				mDialog.onTouchMove(id, x, y)) {
			return true;
		} else if (mRightStick.onTouchMove(id, x, y)) {
			// The right stick controls the laser
			sX = mRightStick.getX();
			sY = mRightStick.getY();

			if ((sX != 0 || sY != 0) && !mPlayerShip.isDead()) {
				mLaser.enable(sX, sY);
			}
		} else if (mLeftStick.onTouchMove(id, x, y)) {
			// The left stick controls the player
			mPlayerShip.applyForce(mLeftStick.getX(), mLeftStick.getY());
		} else if (mPauseIcon.onTouchMove(id, x, y)) {
			return true;
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean onTouchUp(int id) {
		// Pass up to the dialogs, then the joysticks
		if (mState == State.SHOW_STATS && mStatsDialog.onTouchUp(id)) {
			return true;
		} else if (mState == State.EXIT && mBackDialog.onTouchUp(id)) {
			return true;
		} else if (mState == State.CONTINUE && mContinueDialog.onTouchUp(id)) {
			return true;
		} else if (mDialog.onTouchUp(id)) {
			return true;
		} else if (mRightStick.onTouchUp(id)) {
			mLaser.disable();
		} else if (mLeftStick.onTouchUp(id)) {
			mPlayerShip.applyForce(0, 0);
		} else if (mPauseIcon.onTouchUp(id)) {
			return true;
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void acceptPacket(Packet p) {
		switch (p.type) {
		// We're have been given another player
		case Packet.PAIR:
			Log.d("Con", "got pair packet!");
			mOpponentAlias = p.strings[0];
			mOpponentScore = 0;
			Text.prepare(mRightText, mOpponentAlias + ": " + mOpponentScore, 0.5f, mScreenRatio - 0.1f, 0.9f, Alignment.RIGHT, false);
			// Start the game
			mState = State.RUN;
			mDialog.dismiss();
			reset();
			break;

			// An enemy killed by the opponent is sent to us
		case Packet.ENEMY_KILLED:
			// Enemies from the opponent are only added while running, so they cannot appear during
			// dialogs.
			if (mState == State.RUN) {
				// Add the proper type as a monster
				EnemyType type = Enemies.getTypeFromInt(p.data);

				// Add the item to the enemies
				mEnemies.add(type, mVortex.getCenter(), true, true);
			}
			break;

			// The opponent lost the game
		case Packet.DIED:
			// End the game
			mDialog.show();
			mDialog.setMessage("You won!\nScore: " + mScore + "\nTap to continue");
			reset();
			mPlayerReady = false;
			mState = State.SHOW_RESULTS;
			break;

			// The opponent is ready to play
		case Packet.READY:
			mPlayerReady = true;
			break;

			// The connection with the opponent was lost
		case Packet.OPPONENT_DROPPED:
			Poster.makeToast("Connection with opponent lost");
			mManager.moveToOnlineMenu();
			break;

			// The opponent's score
		case Packet.SCORE:
			mOpponentScore = p.data;
			Text.prepare(mRightText, mOpponentAlias + ": " + mOpponentScore, 0.5f, mScreenRatio - 0.1f, 0.9f, Alignment.RIGHT, false);
			break;
		}
	}

	@Override
	public void onClick(int id) {
		switch (id) {
		// Resets the stats. Single play restarts directly; online play notifies the opponent and
		// waits for its ready packet.
		case StatsDialog.ID:
			// Reset the stats
			mStats.reset();

			switch (mGameType) {
			case SINGLE:
				// Start a new game
				mState = State.RUN;
				break;
			case MULTI_RAND:
			case MULTI_FRIEND:
				// Wait for the other player
				mDialog.show();
				mDialog.setMessage("Waiting for player");
				mState = State.WAIT_PLAYER;
				mPacket.type = Packet.READY;
				mConnection.sendPacket(mPacket);
				mConnection.flush();
				break;
			}
			break;
		case BasicDialog.ID:
			switch (mGameType) {
			case MULTI_RAND:
			case MULTI_FRIEND:
				// Wait for the other player
				mDialog.show();
				mDialog.setMessage("Waiting for player");
				mState = State.WAIT_PLAYER;
				mPacket.type = Packet.READY;
				mConnection.sendPacket(mPacket);
				mConnection.flush();
				break;
			}
			break;
		// Ids 100000 and -100000 are shared by the continue and exit dialogs, so mState decides
		// which dialog was answered.
		case OptionDialog.POSITIVE:
			// The user decided to continue!
			if (mState == State.CONTINUE) {
				mPlayerShip.revive();
				mPlayerAlive = true;
				// Example: a score of 150000 pays 100000, leaving 50000, and the next continue
				// then costs 200000.
				mScore -= mPentalty;
				mPentalty *= 2;
				mState = State.RUN;
				updateScore();
				mStats.score = mScore;
				mContinueDialog.dismiss();
			} else {
				// Exit to the main menu
				mBackDialog.dismiss();
				mManager.exitGame();
			}
			break;
		// In CONTINUE this declines and ends the game; otherwise it closes the exit prompt and
		// resumes.
		case OptionDialog.NEGATIVE:
			if (mState == State.CONTINUE) {
				// Game over
				gameOver();
				mContinueDialog.dismiss();
			} else {
				// Resume, closing the pause dialog too when the prompt came from PAUSED
				mBackDialog.dismiss();
				mDialog.dismiss();
				mState = State.RUN;
			}
			break;
		case PAUSE_ID:
			pause();
			break;
		}
	}

	@Override
	public void onLongClick(int id) {
		// Not currently implemented
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Field order here must match loadFromParcel. mBackDialog, mPauseIcon, mTutorial, mStars,
		// mField and mScreenRatio are not written.
		out.writeFloatArray(mViewMatrix);
		out.writeFloatArray(mProjMatrix);
		out.writeFloatArray(mVPMatrix);
		out.writeParcelable(mDialog, 0);
		out.writeParcelable(mContinueDialog, 0);
		out.writeParcelable(mPlayerShip, 0);
		out.writeParcelable(mLeftStick, 0);
		out.writeParcelable(mRightStick, 0);
		out.writeParcelable(mLaser, 0);
		out.writeParcelable(mVortex, 0);
		out.writeParcelable(mSpawn, 0);
		out.writeParcelable(mExplosion, 0);
		out.writeParcelable(mEnemies, 0);
		out.writeParcelable(mWaveEngine, 0);
		out.writeParcelable(mFlash, 0);
		out.writeString(mGameType.toString());
		out.writeString(mState.toString());
		out.writeInt(mPlayerReady ? 1 : 0);
		out.writeInt(mScore);
		out.writeLong(mTotalTime);
		out.writeInt(mPlayerAlive ? 1 : 0);
		out.writeParcelable(mPowerUps, 0);
		out.writeParcelable(mStats, 0);
		out.writeInt(mTimeSlow ? 1 : 0);
		out.writeLong(mTimeSlowTime);
		out.writeInt(mHighScore);
		out.writeInt(mPentalty);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one must be
	 * mirrored in the other or every later field is misread. Stars and Field are rebuilt fresh,
	 * and the back dialog, pause icon and tutorial are recreated because they are not written.
	 */
	public void loadFromParcel(Parcel in) {
		// Objects not saved:
		// Listeners
		// Stars: time based
		mStars = new Stars(15.0f, 10.0f, 100);
		// Field: time based
		mField = new Field();
		// Vortex: Links to field (repackaged)

		in.readFloatArray(mViewMatrix);
		in.readFloatArray(mProjMatrix);
		in.readFloatArray(mVPMatrix);
		mDialog = in.readParcelable(BasicDialog.class.getClassLoader());
		mContinueDialog = in.readParcelable(OptionDialog.class.getClassLoader());
		mPlayerShip = in.readParcelable(PlayerShip.class.getClassLoader());
		mLeftStick = in.readParcelable(Joystick.class.getClassLoader());
		mRightStick = in.readParcelable(Joystick.class.getClassLoader());
		mLaser = in.readParcelable(Laser.class.getClassLoader());
		mVortex = in.readParcelable(Vortex.class.getClassLoader());
		mSpawn = in.readParcelable(Spawn.class.getClassLoader());
		mExplosion = in.readParcelable(Explosion.class.getClassLoader());
		mEnemies = in.readParcelable(Enemies.class.getClassLoader());
		mWaveEngine = in.readParcelable(WaveEngine.class.getClassLoader());
		mFlash = in.readParcelable(Flash.class.getClassLoader());
		mGameType = GameType.valueOf(in.readString());
		mState = State.valueOf(in.readString());
		mPlayerReady = (in.readInt() == 1);
		mScore = in.readInt();
		mTotalTime = in.readLong();
		mPlayerAlive = (in.readInt() == 1);
		mPowerUps = in.readParcelable(PowerUps.class.getClassLoader());
		mStats = in.readParcelable(GameStats.class.getClassLoader());
		mTimeSlow = (in.readInt() == 1);
		mTimeSlowTime = in.readLong();
		mHighScore = in.readInt();
		mPentalty = in.readInt();

		mPauseIcon = new PauseIcon();
		mPauseIcon.setListener(this, PAUSE_ID);
		
		mBackDialog = new OptionDialog(0.95f);
		mBackDialog.setClickListener(this);
		
		mTutorial = new GameTutorial();
	}

	/**
	 * Must run after a Parcel restore and before the engine is used. It reattaches the context,
	 * handler and connection, and relinks the restored objects to one another, since those links
	 * are not parceled.
	 */
	public void restore(FlowManager manager, DataSource scoreSource, Context context, Handler handler, Connection connection) {

		mContext = context;
		mHandler = handler;
		mManager = manager;
		mConnection = connection;
		mScoreDataSource = scoreSource;
		// Restore linked objects
		mLaser.restore(mVortex, mPlayerShip, mExplosion, mField, mStats);
		mExplosion.restore(mVortex);

		mDialog.restore();
		mDialog.setClickListener(this);
		mContinueDialog.restore();
		mContinueDialog.setClickListener(this);

		mPlayerShip.restore(this, mVortex, mField, mStats);
		mEnemies.restore(this, mVortex, mField, mPlayerShip, mExplosion, mStats);
		mWaveEngine.restore(mEnemies, mSpawn, mField, mVortex, mPowerUps, mStats);
		mVortex.restore(mField);
		mPowerUps.restore(mPlayerShip, mVortex, mField, mEnemies, mLaser, mFlash, this, mStats);
		mExplosion.restore();

		// The stats dialog is not parceled, so it is rebuilt over the restored stats and enemies.
		mStatsDialog = new StatsDialog(mStats, mEnemies);
		mStatsDialog.setListener(this);

		// These states display the stats dialog, so it is refilled and shown again. For
		// PROMPT_NAME, clearing mHasRun makes the next update reopen the name dialog. The
		// tutorial is not parceled either, so it is shown again.
		switch (mState) {
		case TUTORIAL:
			mTutorial.show();
			break;

		case SHOW_STATS:
			mStatsDialog.updateStats();
			mStatsDialog.showStats();
			break;

		case PROMPT_NAME:
			mStatsDialog.updateStats();
			mStatsDialog.showStats();
			mHasRun = false;
			break;
		}

		// Add the connection handler
		mConnection.addHandler(this);

		// Update the texts
		Text.prepare(mLeftText, Integer.toString(mScore), 0.5f, -mScreenRatio + 0.1f, 0.9f, Alignment.LEFT, false);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String alias = mInput.getText().toString();

		// Accepts 1 to 10 letters or digits only. Any rejected name returns to PROMPT_NAME with
		// mHasRun cleared, so the next update shows the dialog again.
		if (alias.equals("") || !alias.matches("[a-zA-Z0-9]+")) {
			Poster.makeToast("Nickname can only contain letters and numbers");
		} else if (alias.length() < 11) {
			// The accepted name is stored as the default for the next prompt.
			Prefs.get().edit().putString(Prefs.SINGLE, alias).commit();
			addHighScore(alias);
			mState = State.SHOW_STATS;
			mHasRun = false;
			return;
		} else {
			Poster.makeToast("Nickname must be 10 characters or less");
		}
		mState = State.PROMPT_NAME;
		mHasRun = false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Continue playing
		mState = State.RUN;
		mHasRun = false;
	}

	@Override
	public void connectionError(ErrorType e) {
		// Connection errors only leave the screen while the engine is enabled.
		if (mActive) {
			mManager.moveToMainMenu();
		}
	}

	public boolean onJoystickChanged(MotionEvent event) {
		switch (mState) {
		case SHOW_STATS:
			mStatsDialog.onJoystickChanged(event);
			break;
		default:
			// Get the joystick outputs
			mLeftStick.hide();
			// Gamepad input hides the on-screen sticks, and its values are fed into them so the
			// rest of the code reads the same state.
			mRightStick.hide();

			float mx = GamePad.getCenteredAxis(event, GamePad.MOVE_X_AXIS, -1);
			float my = GamePad.getCenteredAxis(event, GamePad.MOVE_Y_AXIS, -1);
			float sx = GamePad.getCenteredAxis(event, GamePad.SHOOT_X_AXIS, -1);
			float sy = GamePad.getCenteredAxis(event, GamePad.SHOOT_Y_AXIS, -1);
			mLeftStick.setGamePad(mx, my);
			mRightStick.setGamePad(sx, sy);

			// Update the shooting and player ship
			if (Math.abs(sx) > 0.2f || Math.abs(sy) > 0.2f) {
				if (!mPlayerShip.isDead()) {
					mLaser.enable(sx, sy);
				}
			} else {
				mLaser.disable();
			}
			mPlayerShip.applyForce(mx, my);
			break;
		}
		return true;
	}

	public boolean onKeyDown(int keyCode) {
		// Take the proper action based on the state of the game
		switch (mState) {
		// Same fall-through as onTouchDown: a key resumes from pause, may dismiss the tutorial,
		// and then goes to the pause icon.
		case PAUSED:
			mDialog.dismiss();
			mState = State.RUN;
		case TUTORIAL:
			// The tutorial only gives way to RUN when dismiss reports success; otherwise the key
			// is not handled.
			if (!mTutorial.dismiss()) {
				break;
			}
			mState = State.RUN;
			Prefs.get().edit().putBoolean(Prefs.GAME_TUTORIAL, true).commit();
		default:
			if (mGameType == GameType.SINGLE) {
				if (mPauseIcon.onKeyDown(keyCode)) {
					return true;
				}
			}
			break;

		case SHOW_STATS:
			if (mStatsDialog.onKeyDown(keyCode)) {
				return true;
			}
			break;

		case SHOW_RESULTS:
			// Pass the key to the results dialog
			if (mDialog.onKeyDown(keyCode)) {
				return true;
			}
			break;

		case EXIT:
			if (mBackDialog.onKeyDown(keyCode)) {
				return true;
			}
			break;

		case CONTINUE:
			if (mContinueDialog.onKeyDown(keyCode)) {
				return true;
			}
			break;
		}

		return false;
	}

	public boolean onKeyUp(int keyCode) {
		// Evaluated left to right; the first handler that consumes the key stops the chain.
		if ((mState == State.SHOW_STATS && mStatsDialog.onKeyUp(keyCode)) || (mState == State.EXIT && mBackDialog.onKeyUp(keyCode)) || (mState == State.CONTINUE && mContinueDialog.onKeyUp(keyCode)) || mDialog.onKeyUp(keyCode) || mPauseIcon.onKeyUp(keyCode)
				) {
			return true;
		} else {
			return false;
		}
	}

}
