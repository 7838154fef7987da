/*
 * Runs the app's top-level screen flow: a splash, the main menu and single or multiplayer games,
 * all driven by update and draw. Each update processes queued packets, advances a timed fade,
 * starts a pending invited game and updates the active screen. A state change is requested through
 * changeState and applied by updateFade, which calls setState halfway through the fade. Touch,
 * joystick and key input goes first to the three option dialogs, then to the menu or the game
 * engine. A single-player game is saved to a private file on pause or exit and reloaded on
 * re-entry only if the stored version matches.
 */
package com.torbetor.wormholegame.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.torbetor.wormholegame.Poster;
import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.Wormhole;
import com.torbetor.wormholegame.achievements.Medals;
import com.torbetor.wormholegame.basic.MusicManager;
import com.torbetor.wormholegame.basic.SoundEffects;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.connection.Connection;
import com.torbetor.wormholegame.connection.ConnectionManager;
import com.torbetor.wormholegame.connection.Packet;
import com.torbetor.wormholegame.connection.PacketHandler;
import com.torbetor.wormholegame.database.DataSource;
import com.torbetor.wormholegame.game.GameEngine;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.TextureLoader;
import com.torbetor.wormholegame.input.GamePad;
import com.torbetor.wormholegame.ui.ClickListener;
import com.torbetor.wormholegame.ui.OptionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as click listener for all three dialogs and as a packet handler on its own connection, so
 * dialog answers and invites come back through onClick and acceptPacket.
 */
public class FlowManager implements Touchable, Parcelable, PacketHandler, ClickListener {
	
	/**
	 * The three game states share one engine and differ only in the game type set in setState.
	 */
	private static enum State {
		SPLASH,
		MENU,
		GAME_SINGLE,
		GAME_RAND,
		GAME_FRIEND;
	}
	
	/**
	 * Update, draw and every input handler dispatch on this value.
	 */
	private State mState = State.SPLASH;
	/**
	 * Target of the pending fade; null until the first changeState.
	 */
	private State mNextState;
	private boolean mFading = false;
	/**
	 * Milliseconds since the current fade phase began; reset when a phase starts or ends.
	 */
	private long mFadeTime;
	
	private Context mContext;
	/**
	 * The ratio and height are kept so loadGame can size a freshly loaded engine.
	 */
	private float mRatio;
	private int mHeight;
	/**
	 * Last elapsedRealtime reading; update turns it into the elapsed time per call.
	 */
	private long mTime;
	
	private DataSource mScoreDataSource;
	
	private Connection mConnection;
	private ConnectionManager mConManager;
	
	private SplashScreen mSplash;
	private MainMenu mMenu;
	private GameEngine mGameEngine;
	/**
	 * Set by startGame and cleared only when gameStarter moves to GAME_FRIEND.
	 */
	private boolean mStartingGame = false;
	/**
	 * Alias from the last invite packet, handed to startGame when the invite is accepted.
	 */
	private String mOpponent;
	private OptionDialog mInviteDialog;
	private OptionDialog mRateGame;
	private OptionDialog mBuyGameDialog;
	
	private Handler mHandler;
	
	/**
	 * Shared by the public constructor and restore so both paths set up the same static helpers.
	 */
	private void initalize(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		
		MusicManager.setContext(context);
		TextureLoader.loadTextures(context);
		GraphicsEngine.initalize();
		Poster.seContextHandler(context, handler);
		Medals.initalize(context);
		SoundEffects.initalize(context);
	}
	
	/**
	 * The data source is opened before the menu and engine receive it, and this object is
	 * registered on the connection before the ConnectionManager is built.
	 */
	public FlowManager(Context context, Handler handler) {
		initalize(context, handler);
		
		mScoreDataSource = new DataSource(context);
		mScoreDataSource.open();
		
		mConnection = new Connection();
		mConnection.addHandler(this);
		
		mConManager = new ConnectionManager(mConnection, context, handler, this);
		
		mSplash = new SplashScreen();
		mMenu = new MainMenu(mScoreDataSource, mConManager, mConnection, this, context);
		mGameEngine = new GameEngine(this, mScoreDataSource, context, handler, mConnection);
		
		mInviteDialog = new OptionDialog(.9f);
		mInviteDialog.setClickListener(this);
		
		mRateGame = new OptionDialog(1f);
		mRateGame.setClickListener(this);
		
		mBuyGameDialog = new OptionDialog(.9f);
		mBuyGameDialog.setClickListener(this);
	}
	
	/**
	 * Reads the state name, then the engine, the order writeToParcel writes them. The menu,
	 * dialogs, data source and connection manager stay null, so restore must run before any other
	 * call.
	 */
	private FlowManager(Parcel in) {
		mConnection = new Connection();
		mConnection.addHandler(this);
		
		mState = State.valueOf(in.readString());
		
		mSplash = new SplashScreen();
		mGameEngine = in.readParcelable(GameEngine.class.getClassLoader());
		
		//The rest is set up later in restore()
	}
	
	/**
	 * Resetting mTime here keeps the first update from measuring the gap since the surface was
	 * lost.
	 */
	public void onSurfaceCreated(Context context) {
		TextureLoader.loadImage(context);
		mSplash.onSurfaceCreated();
		mMenu.onSurfaceCreated();
		mGameEngine.onSurfaceCreated();
		mInviteDialog.onSurfaceCreated();
		mRateGame.onSurfaceCreated();
		mBuyGameDialog.onSurfaceCreated();
		
		mTime = SystemClock.elapsedRealtime();
		
		//Set the music right
		MusicManager.resume();
		MusicManager.setInitalTrack(MusicManager.Track.MAIN);
	}
	
	/**
	 * The message and size are set only when the dialog is hidden, so repeated calls leave a shown
	 * dialog unchanged.
	 */
	public void demoOver() {
		if (!mBuyGameDialog.isShown()) {
			mBuyGameDialog.setSize(.9f);
			mBuyGameDialog.setMessage("The demo is over. If you\nenjoy this game please\nsupport us by buying it.");
			mBuyGameDialog.show();
		}
	}
	
	//Demo only
	public void notIncluded() {
		if (!mBuyGameDialog.isShown()) {
			mBuyGameDialog.setSize(1.1f);
			mBuyGameDialog.setMessage("The demo does not include this\nfeature. If you enjoy this game\nplease support us by buying it.");
			mBuyGameDialog.show();
		}
	}
	
	/**
	 * The engine is paused before the single-player save. Network games go through onBackPressed,
	 * which exits unless the engine consumes the press. The data source closed here is reopened by
	 * onResume.
	 */
	public void onPause() {
		mGameEngine.pause();
		switch (mState) {
		case MENU:
			mMenu.onPause();
			break;
		case GAME_SINGLE:
			saveGame();
			break;
		case GAME_FRIEND:
		case GAME_RAND:
			onBackPressed();
			break;
		}
		mScoreDataSource.close();
		mConManager.disconnect();
		MusicManager.pause();
	}
	
	public void rateGame() {
		mRateGame.setMessage("If you are enjoying this\ngame please take a moment\nto rate and comment it.");
		mRateGame.show();
	}
	
	/**
	 * Only records the request; gameStarter acts on it during update.
	 */
	public void startGame(String challenger) {
		mStartingGame = true;
		mOpponent = challenger;
		mGameEngine.setOpponentAlias(challenger);
	}
	
	public void onResume() {
		mScoreDataSource.open();
	}
	
	/**
	 * Marshals the engine into a parcel, writes the bytes to "save" in the private "gameSaves"
	 * directory, then stores Wormhole.VERSION so loadGame can reject saves from another version.
	 * On an I/O failure the stack trace is printed and the version is not written.
	 */
	private void saveGame() {
		try {
			File activeGamesDir = mContext.getDir("gameSaves", Context.MODE_PRIVATE);
			File activeGameSaveFile = new File(activeGamesDir, "save");
			FileOutputStream out = new FileOutputStream(activeGameSaveFile);
			Parcel p = Parcel.obtain();
			
			p.setDataPosition(0);
			mGameEngine.writeToParcel(p, 0);
			byte[] buff = p.marshall();
			Log.d("Save Game", "Parcel size: " + buff.length);
			Log.d("Save Game", "Bytes: " + buff[0] + " " + buff[buff.length - 1]);
			out.write(buff);
			
			//We are done!
			out.close();
			
			p.recycle();
			
			//Set the version
			Prefs.get().edit().putInt(Prefs.VERSION, Wormhole.VERSION).commit();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//Returns true if there was a saved game that was loaded.
	private boolean loadGame() {
		try {
			File activeGamesDir = mContext.getDir("gameSaves", Context.MODE_PRIVATE);
			File activeGameSaveFile = new File(activeGamesDir, "save");

			// A missing version (-1) or a different one deletes the file instead of reading it.
			if (Prefs.get().getInt(Prefs.VERSION, -1) == Wormhole.VERSION) {
				FileInputStream in = new FileInputStream(activeGameSaveFile);
				Parcel p = Parcel.obtain();
				
				long len = activeGameSaveFile.length();  
				Log.d("Load Game", "File size: " + len);
				// The length must fit an int because it sizes a byte array.
				if (len <= Integer.MAX_VALUE) {
					byte b[] = new byte[(int)len];
					
					int bread = 0;
					int temp;
					// read can return fewer bytes than asked, so it loops until the buffer is full
					// or read returns -1 at end of stream.
					while (bread < b.length) {
						temp = in.read(b, bread, b.length - bread);
						if (temp < 0) {
							break;
						}
						bread += temp;
					}
					Log.d("Load Game", "Bytes: " + b[0] + " " + b[b.length - 1]);
					
					// A short read returns false before the engine is touched.
					if (bread < b.length) {
						Log.e("Load Game", "Could not completely read file " + activeGameSaveFile.getName());
						return false;
					}
					in.close();
					// The position is rewound after unmarshall so loadFromParcel reads from the
					// first byte.
					p.unmarshall(b, 0, b.length);
					p.setDataPosition(0);
					
					mGameEngine.loadFromParcel(p);
					// The loaded engine is relinked to this manager and its resources, then given
					// GL setup and the size stored by setScreenSize.
					mGameEngine.restore(this, mScoreDataSource, mContext, mHandler, mConnection);
					mGameEngine.onSurfaceCreated();
					mGameEngine.setScreenSize(mHeight, mRatio);
					
					p.recycle();
					
					// Deleting the file after a successful load keeps the same save from being
					// resumed twice.
					if (activeGameSaveFile.delete()) {
						Log.d("Load Game", "Save file deleted.");
					} else {
						Log.d("Load Game", "Could not delete save file!");
					}
					
					Log.d("Load Game", "Game loaded!");
					return true;
				} else {
					Log.e("Load Game", "File is too big!");
				}

			} else {
				if (activeGameSaveFile.delete()) {
					Log.d("Load Game", "Save file deleted.");
				} else {
					Log.d("Load Game", "Could not delete save file!");
				}
			}
			
		} catch (FileNotFoundException e) {
			Log.d("Load Game", "File not found for restoring the game!");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.d("Load Game", "Could not load the game!");
		}
		
		return false;
	}
	
	//Returns true if the back was processed
	public boolean onBackPressed() {
		switch (mState) {
		case MENU:
			return mMenu.onBackPressed();
		case GAME_FRIEND:
		case GAME_RAND:
		case GAME_SINGLE:
			if (!mGameEngine.onBackPressed()) {
				exitGame();
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Differs from moveToMainMenu only in not calling moveToMain on the menu.
	 */
	public void moveToOnlineMenu() {
		changeState(State.MENU);
	}
	
	public void moveToMainMenu() {
		changeState(State.MENU);
		mMenu.moveToMain();
	}
	
	/**
	 * The save is made before stop, while the engine still holds the game.
	 */
	public void exitGame() {
		// Only single-player games are resumed, as in onPause.
		if (mState == State.GAME_SINGLE) {
			saveGame();
		}
		mGameEngine.stop();
		changeState(State.MENU);
	}
	
	/**
	 * Applies the state at once; normal transitions reach it through updateFade at the fade
	 * midpoint. Any game state disables the engine before it is reconfigured.
	 */
	public void setState(State state) {
		switch (state) {
		case GAME_FRIEND:
		case GAME_RAND:
		case GAME_SINGLE:
			mGameEngine.disable();
			break;
		}
		
		mState = state;
		
		boolean resume = false;
		switch (state) {
		
		case MENU:
			MusicManager.setTrack(MusicManager.Track.MAIN);
			mMenu.reset();
			break;
		case GAME_SINGLE:
			// A single-player game first tries the saved file. A resumed game is paused once it is
			// enabled, so play does not restart without the player; otherwise the engine starts
			// fresh. The game type is set first, as it resets the stats that a save holds.
			mGameEngine.setGameType(GameEngine.GameType.SINGLE);
			if (loadGame()) {
				resume = true;
			} else {
				mGameEngine.reset();
			}
			mGameEngine.enable();
			if (resume) {
				mGameEngine.pause();
			}
			break;
		case GAME_RAND:
			mGameEngine.setGameType(GameEngine.GameType.MULTI_RAND);
			mGameEngine.reset();
			mGameEngine.enable();
			break;
		case GAME_FRIEND:
			mGameEngine.setGameType(GameEngine.GameType.MULTI_FRIEND);
			mGameEngine.reset();
			mGameEngine.enable();
			break;
		}
	}
	
	/**
	 * Repeated requests for the same target are ignored, so callers that ask every update, like
	 * the finished splash, do not restart the fade. Once a state is reached it stays the target,
	 * so asking for it again does nothing.
	 */
	private void changeState(State state) {
		//Don't change to the next state again.
		if (mNextState != state) {
			mNextState = state;
			//Turn on the fade
			mFading = true;
			//Reset the timer
			mFadeTime = 0;
		}
	}
	
	/**
	 * Two 200 ms phases. During fade-out the level falls from 1 to 0 (mFadeTime 50 gives 0.75),
	 * and past 200 the state switches with level 0. During fade-in it rises (150 gives 0.75), and
	 * past 200 fading ends at 1. Returns whether a fade was active.
	 */
	private boolean updateFade(long eTime) {
		mFadeTime += eTime;
		if (mFading) {
			//Fade out
			if (mState != mNextState) {
				if (mFadeTime > 200f) {
					setState(mNextState);
					//Fade in for a little bit
					mFadeTime = 0;
					GraphicsEngine.setFade(0f);
				} else {
					GraphicsEngine.setFade(1f - (mFadeTime / 200f));
				}
			} else {
				if (mFadeTime > 200f) {
					//Fade done
					mFadeTime = 0;
					mFading = false;
					GraphicsEngine.setFade(1f);
				} else {
					GraphicsEngine.setFade(mFadeTime / 200f);
				}
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * With a start pending in MENU, an offline menu or one on its CONNECT screen is asked to go
	 * online and this retries on each update until it can fade to GAME_FRIEND. From any other
	 * state it fades to MENU first and keeps the flag, so the menu branch runs later.
	 */
	private void gameStarter() {
		if (mStartingGame) {
			switch (mState) {
			case MENU:
				if (!mMenu.isOnline() || mMenu.getState() == MainMenu.State.CONNECT) {
					//Go online
					mMenu.goOnline();
				} else {
					changeState(State.GAME_FRIEND);
					mStartingGame = false;
				}
				break;
			default:
				changeState(State.MENU);
				break;
			}
		}
	}
	
	public void update() {
		// Packets are handled first, so an invite received now can show its dialog in this update.
		mConnection.processQueue();
		long curTime = SystemClock.elapsedRealtime();
		long eTime = curTime - mTime;
		mTime = curTime;
		
		//Skip frames with a large elapsed time
		if (eTime <= 300) {
			updateFade(eTime);
			gameStarter();

			switch (mState) {
			case SPLASH:
				mSplash.update(eTime);
				if (mSplash.isDone()) {
					changeState(State.MENU);
				}
				break;
			case MENU:
				mMenu.update(eTime);
				// The selection is polled on each update; values other than the two game choices
				// are ignored.
				int action = mMenu.selected();
				switch (action) {
				case MainMenu.GAME_SINGLE:
					changeState(State.GAME_SINGLE);
					break;
				case MainMenu.GAME_RANDOM:
					changeState(State.GAME_RAND);
					break;
				}
				break;
			case GAME_SINGLE:
			case GAME_RAND:
			case GAME_FRIEND:
				mGameEngine.update(eTime);
				break;
			}
			// Dialogs and music advance in every state, including SPLASH.
			mInviteDialog.update(eTime);
			mRateGame.update(eTime);
			mBuyGameDialog.update(eTime);
			MusicManager.update(eTime);
		}
	}
	
	public void draw() {
		GraphicsEngine.reset();
		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GraphicsEngine.bindTexture();
		
		// Dialogs are drawn after the current screen.
		switch (mState) {
			case SPLASH:
				mSplash.draw();
				break;
			case MENU:
				mMenu.draw();
				break;
			case GAME_SINGLE:
			case GAME_RAND:
			case GAME_FRIEND:
				mGameEngine.draw();
				break;
		}
		
		mInviteDialog.draw();
		mRateGame.draw();
		mBuyGameDialog.draw();
	}
	
	/**
	 * The projection spans -ratio..ratio horizontally and -1..1 vertically, and the camera at z=3
	 * with near 1 and far 4 covers z from 2 down to -1. The combined matrix goes to GraphicsEngine
	 * for all drawing.
	 */
	public void setScreenSize(int height, float ratio) {
		//Hold this incase we need to reload the game
		mHeight = height;
		mRatio = ratio;
		
		float mProjectionMatrix[] = new float[16];
		float mViewMatrix[] = new float[16];
		
		float mVPMatrix[] = new float[16];
		
		Matrix.orthoM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, 1, 4);
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 3, 0, 0, 0, 0, 1.0f, 0.0f);
		Matrix.multiplyMM(mVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);
		GraphicsEngine.setOrthoMatrix(mVPMatrix);
		
		mGameEngine.setScreenSize(height, ratio);
		mSplash.setScreenSize(height, ratio);
		mMenu.setScreenSize(height, ratio);
		mInviteDialog.setScreenSize(height, ratio);
		mRateGame.setScreenSize(height, ratio);
	}
	
	@Override
	public boolean onTouchDown(int id, float x, float y) {
		//Dialogs first
		if (mBuyGameDialog.isShown()) {
			// Only the first shown dialog, in the order buy, rate, invite, sees the event; if it
			// declines, false is returned without reaching the screen.
			if (mBuyGameDialog.onTouchDown(id, x, y)) {
				return true;
			}
		} else if (mRateGame.isShown()) {
			if (mRateGame.onTouchDown(id, x, y)) {
				return true;
			}
		} else if (mInviteDialog.isShown()) {
			if (mInviteDialog.onTouchDown(id, x, y)) {
				return true;
			}
		} 
		//Not dialogs then
		else {
			switch (mState) {
			case MENU:
				return mMenu.onTouchDown(id, x, y);
			case GAME_SINGLE:
			case GAME_RAND:
			case GAME_FRIEND:
				return mGameEngine.onTouchDown(id, x, y);
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchMove(int id, float x, float y) {
		//Dialogs first
		if (mBuyGameDialog.onTouchMove(id, x, y)) return true;
		else if (mRateGame.onTouchMove(id, x, y)) return true;
		else if (mInviteDialog.onTouchMove(id, x, y)) return true;
		
		//Not dialogs then
		else {
			switch (mState) {
			case MENU:
				return mMenu.onTouchMove(id, x, y);
			case GAME_SINGLE:
			case GAME_RAND:
			case GAME_FRIEND:
				return mGameEngine.onTouchMove(id, x, y);
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchUp(int id) {
		//Dialogs first
		if (mBuyGameDialog.onTouchUp(id)) return true;
		else if (mRateGame.onTouchUp(id)) return true;
		else if (mInviteDialog.onTouchUp(id)) return true;
		
		//Not dialogs then
		else {
			switch (mState) {
			case MENU:
				return mMenu.onTouchUp(id);
			case GAME_SINGLE:
			case GAME_RAND:
			case GAME_FRIEND:
				return mGameEngine.onTouchUp(id);
			}
		}
		
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	//Only the state and the game engine are saved, not the menu flow
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the parcel constructor.
		dest.writeString(mState.name());
		dest.writeParcelable(mGameEngine, 0);
	}
	
	public void restore(Context context, Handler handler) {
		//Initalize
		initalize(context, handler);
		mConManager = new ConnectionManager(mConnection, context, handler, this);
		mScoreDataSource = new DataSource(context);
		mScoreDataSource.open();
		mGameEngine.restore(this, mScoreDataSource, context, handler, mConnection);
		
		mMenu = new MainMenu(mScoreDataSource, mConManager, mConnection, this, context);
		
		mInviteDialog = new OptionDialog(.9f);
		mInviteDialog.setClickListener(this);
		
		mRateGame = new OptionDialog(1f);
		mRateGame.setClickListener(this);
		
		mBuyGameDialog = new OptionDialog(.9f);
		mBuyGameDialog.setClickListener(this);
	}
	
	/**
	 * Creates instances through the parcel constructor, which leaves restore still to be called.
	 */
	public static final Parcelable.Creator<FlowManager> CREATOR = new Parcelable.Creator<FlowManager>() {
		public FlowManager createFromParcel(Parcel in) {
			return new FlowManager(in);
		}
		
		public FlowManager[] newArray(int size) {
			return new FlowManager[size];
		}
	};

	@Override
	public void acceptPacket(Packet p) {
		// Only NOTIFY_GAME is handled; its first string is the challenger's alias, kept for
		// onClick.
		switch (p.type) {
		case Packet.NOTIFY_GAME: //Challenge from another player
			mOpponent = p.strings[0];
			mInviteDialog.setMessage(p.strings[0] + " wants to play.\nAccept?");
			mInviteDialog.show();
			break;
		}
	}
	
	@Override
	public void connectionError(Connection.ErrorType e) {
		
	}

	@Override
	public void onClick(int id) {
		// The click is credited to the first shown dialog in the order buy, rate, invite; when
		// neither of the first two is shown it is read as the invite answer.
		if (mBuyGameDialog.isShown()) {
			if (id == 100000) {
				Poster.takeToStore();
			}
			mBuyGameDialog.dismiss();
			changeState(State.MENU);
		} else if (mRateGame.isShown()) {
			// Accepting stores -1 and opens the store; declining triples the count, with 10 when
			// unset, so 10 becomes 30 and then 90.
			if (id == OptionDialog.POSITIVE) {
				Prefs.get().edit().putInt(Prefs.RATE_PLAYS, -1).commit();
				Poster.takeToStore();
			} else {
				SharedPreferences prefs = Prefs.get();
				int rate = prefs.getInt(Prefs.RATE_PLAYS, 10) * 3;
				prefs.edit().putInt(Prefs.RATE_PLAYS, rate).commit();
			}
			mRateGame.dismiss();
		} else {
			// Accepting only records the start; gameStarter moves to the menu and online before
			// the game begins.
			if (id == OptionDialog.POSITIVE) {
				startGame(mOpponent);
			}
			mInviteDialog.dismiss();
		}
	}

	@Override
	public void onLongClick(int id) {
		
	}

	/**
	 * Same dialog priority as onTouchDown.
	 */
	@Override
	public boolean onJoystickChanged(MotionEvent e) {
		//Dialogs first
		if (mBuyGameDialog.isShown()) {
			if (mBuyGameDialog.onJoystickChanged(e)) {
				return true;
			}
		} else if (mRateGame.isShown()) {
			if (mRateGame.onJoystickChanged(e)) {
				return true;
			}
		} else if (mInviteDialog.isShown()) {
			if (mInviteDialog.onJoystickChanged(e)) {
				return true;
			}
		} 
		//Not dialogs then
		else {
			switch (mState) {
			case MENU:
				return mMenu.onJoystickChanged(e);
			case GAME_SINGLE:
			case GAME_RAND:
			case GAME_FRIEND:
				return mGameEngine.onJoystickChanged(e);
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int key) {
		//Dialogs first
		if (mBuyGameDialog.isShown()) {
			if (mBuyGameDialog.onKeyDown(key)) {
				return true;
			}
		} else if (mRateGame.isShown()) {
			if (mRateGame.onKeyDown(key)) {
				return true;
			}
		} else if (mInviteDialog.isShown()) {
			if (mInviteDialog.onKeyDown(key)) {
				return true;
			}
		} 
		//Not dialogs then
		else {
			switch (mState) {
			case MENU:
				if (mMenu.onKeyDown(key)) {
					return true;
				}
				break;
			case GAME_SINGLE:
			case GAME_RAND:
			case GAME_FRIEND:
				if (mGameEngine.onKeyDown(key)) {
					return true;
				}
				break;
			}
		}
		
		// Reached whenever nothing consumed the key, even when a shown dialog declined it, so the
		// back button always ends in onBackPressed.
		if (key == GamePad.BACK_BUTTON) {
			onBackPressed();
			return true;
		}
		return false;
	}

	/**
	 * Unlike onKeyDown, there is no back-button fallback here.
	 */
	@Override
	public boolean onKeyUp(int key) {
		//Dialogs first
		if (mBuyGameDialog.isShown()) {
			if (mBuyGameDialog.onKeyUp(key)) {
				return true;
			}
		} else if (mRateGame.isShown()) {
			if (mRateGame.onKeyUp(key)) {
				return true;
			}
		} else if (mInviteDialog.isShown()) {
			if (mInviteDialog.onKeyUp(key)) {
				return true;
			}
		} 
		//Not dialogs then
		else {
			switch (mState) {
			case MENU:
				return mMenu.onKeyUp(key);
			case GAME_SINGLE:
			case GAME_RAND:
			case GAME_FRIEND:
				return mGameEngine.onKeyUp(key);
			}
		}
		
		return false;
	}
}
