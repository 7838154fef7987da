package com.torbetor.wormholegame.menu;

import android.content.Context;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.torbetor.wormholegame.basic.BasicScreen;
import com.torbetor.wormholegame.basic.Touchable;
import com.torbetor.wormholegame.connection.Connection;
import com.torbetor.wormholegame.connection.ConnectionManager;
import com.torbetor.wormholegame.database.DataSource;
import com.torbetor.wormholegame.effects.Vortex;
import com.torbetor.wormholegame.game.Field;
import com.torbetor.wormholegame.graphics.GraphicsEngine;
import com.torbetor.wormholegame.graphics.Mesh;
import com.torbetor.wormholegame.graphics.Sheet;
import com.torbetor.wormholegame.ui.Button;
import com.torbetor.wormholegame.ui.ClickListener;
import com.torbetor.wormholegame.ui.FadingTextButton;

import java.util.EnumMap;

public class MainMenu extends BasicScreen implements ClickListener, Touchable {
	// Buttons that have constants to differentiate them
	public static final int GAME_SINGLE = 1; // Play normal game
	/**
	 * selected() returns one of these once a game is chosen, and -1 when nothing is chosen.
	 */
	public static final int GAME_RANDOM = 2; // Play random online game
	private static final int BACK_BUTTON = -100; // Back button value

	// 0.5*sqrt(2)
	private static final float SQRT_HALF = 0.70710677f;

	// Button's text
	private static final String[] MAIN_TEXT = { "Single", "Online", "Settings", "Credits" };
	private static final String[] SINGLE_TEXT = { "Play", "Medals", "High Scores", "Hangar" };
	private static final String[] ONLINE_TEXT = { "Random", "Friends", "Ranks", "Edit Name" };

	// Button states
	private enum ButtonStates {
		MAIN, SINGLE, ONLINE
	}

	/**
	 * Screens reached by side slides are the ones placed at ±2 * mRatio. CONNECT and EDIT_ALIAS
	 * keep the centred view while waiting on the connection manager.
	 */
	public static enum State {
		MAIN, // Main menu screen
		SINGLE, // Single player
		ONLINE, // Screen with buttons about online
		SETTINGS, // Settings screen
		CREDITS, // Credits screen
		SCORES, // Local scores
		CONNECT, // Connect screen online
		EDIT_ALIAS, // Edit online name
		FRIENDS, // Friends list online
		RANKS, // Ranks list online
		MEDALS, // Medals screen
		HANGAR // Hangar menu screen
	}

	private ButtonStates mBCurState = ButtonStates.MAIN; // Current state of
															// buttons
	private ButtonStates mBNextState = ButtonStates.MAIN; // Next state to
															// transition to
	private Button[] mButtons; // Array of buttons
	private int mSelect = -1; // Current option selected
	private State mState = State.MAIN; // Keeps track of current screen to show
	private State mPrevState = State.MAIN; // Keeps track of previous screen
	private float mViewX = 0; // Horizontal location of camera
	/**
	 * Starts far past the 350 ms slide length, so the first update already sees a finished camera
	 * move (10000 / 350 ≈ 28.6 > 1).
	 */
	private long mTime = 10000; // Transition time
	private long mButtonTime = 0; // Transition time for buttons
	private boolean mFromRight = true; // Keeps track of which direction screens
										// should slide from
	private float mRatio; // Ratio of screen size

	private EnumMap<ButtonStates, String[]> mButtonText; // Text for each button
															// based on state
	private Vortex mVortex; // Animated background
	private Field mField; // Swirly field for vortex
	private Mesh mTitle; // Title of main menu

	// Local screens
	private Credits mCredits; // Screen displayed when credits button is pressed
	private HighScores mScores; // Screen displayed when score is pressed
	private Ranks mRanks; // Screen displayed when the Ranks button is pressed
	private FriendsList mFriends; // Screen displayed when Friends button is
									// pressed
	private Settings mSettings; // Screen displayed when Settings button is
								// pressed
	private MedalsScreen mMedals; // Screen displayed when Medals button is
									// pressed
	private Hangar mHangar; // Hangar screen displayed

	private FadingTextButton mBackButton; // Back button shown on various
											// screens
	private ConnectionManager mConnectionManager; // Manages server connection
	private Connection mConnection; // Disconnected when leaving the online menu

	/**
	 * Constructs main menu screen
	 * 
	 * @param data
	 *            Data source that stores high scores
	 * @param connection
	 *            Connection manager
	 * @param cReal
	 *            Connection to disconnect when leaving the online menu
	 * @param flowManager
	 *            Flow manager passed to the friends list
	 * @param context
	 *            Context passed to the hangar
	 */
	public MainMenu(DataSource data, ConnectionManager connection, Connection cReal,
			FlowManager flowManager, Context context) {
		// Init variables and save references
		mConnectionManager = connection;
		mConnection = cReal;
		mButtons = new Button[4];
		mTitle = new Mesh();

		// Setup buttons
		int i = 0;
		while (i < 4) {
			mButtons[i] = new Button();
			mButtons[i].setSize(0.3f);
			mButtons[i].setPosition(-0.35f, 0);
			// The post-increment gives each button its index as its click id, 0 to 3.
			mButtons[i].setClickListener(this, i++);
		}

		// Init map and fill with arrays of each button's text
		mButtonText = new EnumMap<ButtonStates, String[]>(ButtonStates.class);
		mButtonText.put(ButtonStates.MAIN, MAIN_TEXT);
		mButtonText.put(ButtonStates.SINGLE, SINGLE_TEXT);
		mButtonText.put(ButtonStates.ONLINE, ONLINE_TEXT);

		// Create vortex background
		mField = new Field();
		mVortex = new Vortex(mField, false);
		mVortex.setPosition(0, 0);

		// Create menu screens
		mCredits = new Credits();
		mScores = new HighScores(data, connection);
		mRanks = new Ranks(connection);
		mFriends = new FriendsList(connection, flowManager);
		mSettings = new Settings();
		mMedals = new MedalsScreen();
		mHangar = new Hangar(context, this);
		mBackButton = new FadingTextButton("Back", .5f);
		mBackButton.setClickListener(this, BACK_BUTTON);

		// Move buttons to default transition spots
		moveButtons(0);
	}

	/** Performs setup that has to be done when OpenGL initializes */
	public void onSurfaceCreated() {
		// Setup title texture
		mTitle.setTexture(Sheet.TITLE_ID);

		// Perform onSurfaceCreated for all menu objects
		int i = 0;
		while (i < 4)
			mButtons[i++].onSurfaceCreated();
		mScores.onSurfaceCreated();
		mConnectionManager.onSurfaceCreated();
		mFriends.onSurfaceCreated();
		mRanks.onSurfaceCreated();
		mSettings.onSurfaceCreated();
		mBackButton.onSurfaceCreated();
		mMedals.onSurfaceCreated();
		mHangar.onSurfaceCreated();

		// Set initial button text
		setButtonText(mBCurState);

		// Load scores
		mScores.setLocalScores();
	}

	/** Resets main menu */
	public void reset() {
		// Reset underlying elements
		mSelect = -1;
		mVortex.reset();

		// Reset all menu objects
		int i = 0;
		while (i < 4)
			mButtons[i++].reset();
		mScores.reset();
		mFriends.reset();
		mSettings.reset();
		mBackButton.reset();
		mMedals.reset();
		mHangar.reset();
	}

	/**
	 * Sets the text for the buttons based on the state
	 * 
	 * @param state
	 *            Button state
	 */
	private void setButtonText(ButtonStates state) {
		// Get button text and set it for each button
		String[] text = mButtonText.get(state);
		int i = 0;
		// Every text array must hold at least four entries, one per button.
		while (i < 4)
			mButtons[i].setText(text[i++]);
	}

	/** Transitions to the main menu screen */
	public void moveToMain() {
		// Set to main menu screen
		mState = State.MAIN;
		mViewX = 0;
		moveButtons(0);
	}

	/**
	 * Moves all buttons some distance from the default location
	 * 
	 * @param y
	 *            Vertical distance to move from default
	 */
	private void moveButtons(float y) {
		// Set new positions for all buttons
		mButtons[0].setPosition(-0.35f, 0 + y);
		mButtons[1].setPosition(0.35f, 0 + y);
		mButtons[2].setPosition(-0.35f, -0.25f + y);
		mButtons[3].setPosition(0.35f, -0.25f + y);
	}

	/**
	 * Returns the current state of the main menu
	 * 
	 * @return Returns the current state
	 */
	public State getState() {
		return mState;
	}

	/** Change to online button state */
	public void goOnline() {
		// If not trying to go online
		if (mState != State.CONNECT) {
			// Start loading
			mConnectionManager.login();
			mState = State.CONNECT;
			setNextButtonState(ButtonStates.ONLINE);
		}
	}

	@Override
	public void setScreenSize(int screenHeight, float screenRatio) {
		// Set projection for screen with given dimensions
		mConnectionManager.setScreenSize(screenHeight, screenRatio);
		float horizontal = screenRatio / 2;
		// The near plane is at 3 and the eye sits at z = 3.05, so the z = 0 plane lies 3.05 away.
		// Its visible half-height is 0.5 * 3.05 / 3 ≈ 0.508, and its half-width is about
		// screenRatio / 2.
		Matrix.frustumM(mProjMatrix, 0, -horizontal, horizontal, -0.5f, 0.5f, 3, 7);
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 3.05f, 0, 0, 0f, 0f, 1.0f, 0.0f);
		Matrix.multiplyMM(mVPMatrix, 0, mProjMatrix, 0, mViewMatrix, 0);
		// This is the half-width of the view. Side screens are placed at ±2 * mRatio, which is
		// exactly one full screen width to each side of the menu.
		mRatio = horizontal;

		// Set screen-size of menu elements
		mCredits.setX(2 * horizontal);
		// Scores, Ranks and Settings sit to the left and are reached by moveToLeft. Credits,
		// Friends, Medals and Hangar sit to the right.
		mScores.setX(-2 * horizontal);
		mScores.setScreenSize(screenHeight, horizontal);
		mFriends.setX(2 * horizontal);
		mFriends.setScreenSize(screenHeight, horizontal);
		mRanks.setX(-2 * horizontal);
		mRanks.setScreenSize(screenHeight, horizontal);
		mSettings.setX(-2 * horizontal);
		mSettings.setScreenSize(screenHeight, horizontal);

		// Setup matrix for title
		Matrix.setIdentityM(mMMatrix, 0);
		Matrix.translateM(mMMatrix, 0, 0, 0.3f, 0);
		// The title scales with the half-width, so it keeps the same share of the screen width on
		// any aspect ratio.
		Matrix.scaleM(mMMatrix, 0, mRatio * 0.375f, mRatio * 0.375f, 1f);

		// Setup back button on the right side
		mBackButton.setScreenSize(screenHeight, horizontal);
		mBackButton.setPosition(2 * horizontal - 0.35f, -0.9f);
		mMedals.setX(2 * horizontal);
		mMedals.setScreenSize(screenHeight, horizontal);
		mHangar.setX(2 * horizontal);
		mHangar.setScreenSize(screenHeight, horizontal);
	}

	/**
	 * Moves the camera to show the main menu
	 * 
	 * @param ratio
	 *            Ratio of time spent transitioning
	 */
	private void moveToCenter(float ratio) {
		if (ratio > 1) {
			// Animation finished
			mViewX = 0;
		} else {
			// Compute where the camera should be
			float max = mRatio * 2;

			// Set from edge
			if (!mFromRight) {
				// Sliding in from the left means the camera starts on the negative side, where
				// Settings, Scores and Ranks sit.
				max = -max;
			}
			// Perform complex polynomial movements
			if (ratio <= 0.5f) {
				// Dividing by sqrt(0.5) makes both halves meet at the midpoint. At ratio 0.5, r =
				// 0.7071 and r² = 0.5, so this gives 0.5 * max. The other branch at 0.5 gives r =
				// -0.7071, also 0.5 * max. The camera therefore runs from max at ratio 0 to 0 at
				// ratio 1 with no jump.
				ratio = ratio / SQRT_HALF;
				mViewX = (1 - ratio * ratio) * max;
			} else {
				ratio = (ratio - 1) / SQRT_HALF;
				mViewX = ratio * ratio * max;
			}
		}
	}

	/**
	 * Moves the camera to show the left-side options
	 * 
	 * @param ratio
	 *            Ratio of time spent transitioning
	 */
	private void moveToLeft(float ratio) {
		// Compute where the camera needs to be
		float max = -mRatio * 2;
		if (ratio > 1)
			mViewX = max;
		else if (ratio <= 0.5f) {
			// Same two-parabola curve as moveToCenter, mirrored. At ratio 0 the camera is at 0, at
			// 0.5 it is at 0.5 * max, and at 1 it is at max, which is -2 * mRatio.
			ratio = ratio / SQRT_HALF;
			mViewX = ratio * ratio * max;
		} else {
			ratio = (ratio - 1) / SQRT_HALF;
			mViewX = (1 - ratio * ratio) * max;
		}
	}

	/**
	 * Moves the camera to show the right-side options
	 * 
	 * @param ratio
	 *            Ratio of time spent transitioning
	 */
	private void moveToRight(float ratio) {
		// Compute where the camera needs to be
		float max = mRatio * 2;
		if (ratio > 1)
			mViewX = max;
		else if (ratio <= 0.5f) {
			// Mirror of moveToLeft with a positive target of 2 * mRatio, where Credits, Friends,
			// Medals and Hangar sit.
			ratio = ratio / SQRT_HALF;
			mViewX = ratio * ratio * max;
		} else {
			ratio = (ratio - 1) / SQRT_HALF;
			mViewX = (1 - ratio * ratio) * max;
		}
	}

	/**
	 * Sets the next state for the buttons
	 * 
	 * @param state
	 *            New button state
	 */
	private void setNextButtonState(ButtonStates state) {
		// Only change if it's a new state
		if (state != mBNextState) {
			// Set the new state and reset time spent transitioning
			mBNextState = state;
			mButtonTime = 0;

			// Returning to the current state: restore its text and positions
			if (mBCurState == state) {
				setButtonText(mBNextState);
				moveButtons(0);
			}
		}
	}

	/**
	 * Updates the buttons if changing between main, single, or online states
	 * 
	 * @param elapsedTime
	 *            Time between frame updates
	 */
	private void updateButtons(long elapsedTime) {
		// If buttons are transitioning
		if (mBCurState != mBNextState) {
			// Increase elapsed time
			mButtonTime += elapsedTime;
			// A button swap takes 500 ms.
			float ratio = mButtonTime / 500.0f;
			// Animation finished
			if (ratio > 1) {
				mBCurState = mBNextState;
				moveButtons(0);
			} else {
				// Change in halfway in order to have a smoother motion
				if (ratio <= 0.5f) {
					// The offset -4 * r² reaches -1 at the halfway point, so the buttons drop one
					// unit and then rise back.
					moveButtons(-4 * ratio * ratio);
				} else {
					ratio = 1 - ratio;
					moveButtons(-4 * ratio * ratio);
					// The text is swapped only on the way back up, while the buttons are at or
					// past their lowest point, so the new labels never appear at rest in the old
					// state.
					setButtonText(mBNextState);
				}
			}
		}
	}

	@Override
	public void update(long eTime) {
		// Perform updates and increase animation time
		super.update(eTime);
		mVortex.update(eTime);
		mTime += eTime;

		// S-curve animations
		float time = mTime / 350.0f;

		// Update buttons
		updateButtons(eTime);

		// Updated online view
		mConnectionManager.update(eTime);

		// Do unique movements if on different screens
		switch (mState) {
		// Move camera
		case MAIN:
			moveToCenter(time);
			setNextButtonState(ButtonStates.MAIN);
			break;
		case SINGLE:
			moveToCenter(time);
			setNextButtonState(ButtonStates.SINGLE);
			break;
		case ONLINE:
			moveToCenter(time);
			setNextButtonState(ButtonStates.ONLINE);
			// If login failed
			if (mConnectionManager.hasError())
				mState = State.MAIN;
			break;

		// Move camera
		case SETTINGS:
		case SCORES:
		case RANKS:
			moveToLeft(time);
			break;

		// Move camera
		case CREDITS:
		case FRIENDS:
		case MEDALS:
		case HANGAR:
			moveToRight(time);
			break;

		// Wait for login result
		case CONNECT:
			// The connection manager going idle means the login finished, so the online buttons
			// become usable and the friends list is fetched.
			if (mConnectionManager.isIdle()) {
				mState = State.ONLINE;
				mFriends.updateList();
			}
			break;

		// Wait for response
		case EDIT_ALIAS:
			if (mConnectionManager.isIdle())
				mState = State.ONLINE;
			else if (mConnectionManager.hasError())
				mState = State.MAIN;
			break;
		}

		// Update all buttons and screens
		int i = 0;
		while (i < 4)
			mButtons[i++].update(eTime);
		mScores.update(eTime);
		mFriends.update(eTime);
		mRanks.update(eTime);
		mSettings.update(eTime);
		mMedals.update(eTime);
		mHangar.update(eTime);

		// Show back button if not on main menu
		if (mState != State.MAIN)
			mBackButton.show();
		else
			mBackButton.hide();
		mBackButton.update(eTime);

		// Update camera
		Matrix.setLookAtM(mViewMatrix, 0, mViewX, 0, 3.05f, mViewX, 0, 0f, 0f, 1.0f, 0.0f);
		Matrix.multiplyMM(mVPMatrix, 0, mProjMatrix, 0, mViewMatrix, 0);
	}

	@Override
	public void draw() {
		super.draw();
		// Draw vortex
		GraphicsEngine.setProgram(GraphicsEngine.ProgramType.NO_TEXTURE);
		GraphicsEngine.disableSpawn();
		mVortex.setUp();
		mField.draw();
		mVortex.draw();

		// Draw menu
		GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
		GraphicsEngine.disableDistortions();

		// Objects for main menu should only be shown if not on other screens
		if (mViewX > -2 * mRatio && mViewX < 2 * mRatio) {
			mTitle.draw(mMMatrix);
			// Draw main menu buttons
			int i = 0;
			while (i < 4)
				mButtons[i++].draw();
		}

		// Draw specific screens
		switch (mState) {
		case MAIN:
			// While in MAIN, the camera can still be sliding back from Credits on the right or
			// Settings on the left. The screen being left keeps drawing until the camera reaches
			// 0.
			if (mViewX > 0) {
				mCredits.draw();
			} else if (mViewX < 0) {
				mSettings.draw();
			}
			break;
		// Keep drawing the screen being left while sliding back
		case SINGLE:
			if (mViewX < 0)
				mScores.draw();
			if (mViewX > 0) {
				// Medals and Hangar both sit on the right, so mPrevState, set in onBackPressed,
				// tells which one to keep drawing during the slide back.
				if (mPrevState == State.MEDALS) {
					mMedals.draw();
				} else {
					mHangar.draw();
				}
			}
			break;
		case ONLINE:
			if (mViewX > 0) {
				mFriends.draw();
			} else if (mViewX < 0) {
				mRanks.draw();
			}
			break;
		case SETTINGS:
			mSettings.draw();
			break;
		case CREDITS:
			mCredits.draw();
			break;
		case SCORES:
			mScores.draw();
			break;
		case FRIENDS:
			mFriends.draw();
			break;
		case RANKS:
			mRanks.draw();
			break;
		case MEDALS:
			mMedals.draw();
			break;
		case HANGAR:
			mHangar.draw();
			break;
		}

		// Draw off-screen elements
		GraphicsEngine.setProgram(GraphicsEngine.ProgramType.TEXTURE);
		// The back button is drawn with the orthographic matrix, so it stays fixed on screen while
		// the camera pans. The projection is restored afterwards for the connection overlay.
		GraphicsEngine.setOrthoMatrix();
		// Always draw back button
		mBackButton.draw();
		GraphicsEngine.setProjMatrix();

		mConnectionManager.draw();
	}

	/**
	 * Returns the value of the button selected
	 * 
	 * @return Value of button selected
	 */
	public int selected() {
		return mSelect;
	}

	/**
	 * Method to process back being pressed
	 * 
	 * @return True if back was handled, false otherwise
	 */
	public boolean onBackPressed() {
		// Default to no back
		boolean back = false;
		// Determine which screen back was pressed on
		mPrevState = mState;
		switch (mState) {
		case MAIN:
			break;
		case SETTINGS:
			// Settings, Friends and Ranks may use back to close something of their own first. The
			// screen only changes when they return false.
			if (!mSettings.onBackPressed()) {
				mFromRight = false;
				mTime = 0;
				mState = State.MAIN;
			}
			back = true;
			break;
		case CREDITS:
			mFromRight = true;
			mTime = 0;
			mState = State.MAIN;
			back = true;
			break;
		case SINGLE:
			// The camera is already centred in SINGLE, so mTime is not reset and only the buttons
			// swap back.
			mState = State.MAIN;
			back = true;
			break;
		case SCORES:
			// While a request is running, the first back press only cancels it and the screen
			// stays on Scores. A second back press leaves once the manager is idle.
			if (!mConnectionManager.isIdle())
				mConnectionManager.disconnect();
			else {
				mFromRight = false;
				mTime = 0;
				mState = State.SINGLE;
			}
			back = true;
			break;
		case ONLINE:
			mState = State.MAIN;
			// Leaving the online buttons closes the live connection. Backing out of CONNECT
			// instead cancels the login through the manager.
			mConnection.disconnect();
			back = true;
			break;
		case CONNECT:
			mState = State.MAIN;
			mConnectionManager.disconnect();
			back = true;
			break;
		case EDIT_ALIAS:
			// Editing the name is not a side screen, so there is no camera slide to start.
			mState = State.ONLINE;
			back = true;
			break;
		case FRIENDS:
			if (!mFriends.onBackPressed()) {
				mFromRight = true;
				mTime = 0;
				mState = State.ONLINE;
			}
			back = true;
			break;
		case RANKS:
			if (!mRanks.onBackPressed()) {
				mFromRight = false;
				mTime = 0;
				mState = State.ONLINE;
			}
			back = true;
			break;
		case MEDALS:
			mFromRight = true;
			mTime = 0;
			mState = State.SINGLE;
			back = true;
			break;
		case HANGAR:
			mFromRight = true;
			mTime = 0;
			mState = State.SINGLE;
			back = true;
			break;
		}

		return back;
	}

	/**
	 * Checks if the menu is currently in an online view
	 * 
	 * @return True if online, false if offline
	 */
	public boolean isOnline() {
		// These are the states that rely on the server connection. onPause uses this list to
		// decide what to tear down.
		boolean result;
		switch (mState) {
		case ONLINE:
		case FRIENDS:
		case EDIT_ALIAS:
		case CONNECT:
		case RANKS:
			result = true;
			break;
		default:
			result = false;
		}
		return result;
	}

	/** Called when the menu is paused */
	public void onPause() {
		// Remove connection if online
		if (isOnline()) {
			// All online screens collapse to MAIN on pause, so a resumed menu never shows an
			// online screen without a connection.
			mState = State.MAIN;
			mConnectionManager.onPause();
			mFriends.onPause();
		}
	}

	@Override
	public void onClick(int id) {
		// Check for back button
		if (id == BACK_BUTTON)
			onBackPressed();
		else
			switch (mBCurState) {
			case MAIN:
				switch (id) {
				// Button ids 0 to 3 are the array indices assigned in the constructor. Their
				// meaning depends on the button state: 0 and 1 are the top row, 2 and 3 the bottom
				// row.
				case 0:
					mState = State.SINGLE;
					this.setNextButtonState(ButtonStates.SINGLE);
					break;
				case 1:
					goOnline();
					break;
				case 2:
					mTime = 0;
					mState = State.SETTINGS;
					break;
				case 3:
					mTime = 0;
					mState = State.CREDITS;
					break;
				}
				break;
			case SINGLE:
				switch (id) {
				case 0:
					// This only records the choice. The caller polls selected(), and reset() puts
					// it back to -1.
					mSelect = GAME_SINGLE;
					break;
				case 1:
					mTime = 0;
					mMedals.refresh();
					mState = State.MEDALS;
					break;
				case 2:
					mTime = 0;
					mState = State.SCORES;
					break;
				case 3:
					mTime = 0;
					mState = State.HANGAR;
					break;
				}
				break;
			case ONLINE:
				switch (id) {
				case 0:
					mSelect = GAME_RANDOM;
					break;
				case 1:
					mTime = 0;
					mState = State.FRIENDS;
					break;
				case 2:
					mTime = 0;
					mState = State.RANKS;
					mRanks.getRanks();
					break;
				case 3:
					mState = State.EDIT_ALIAS;
					mConnectionManager.editAlias();
					break;
				}
				break;
			}
	}

	@Override
	public void onLongClick(int id) {
		// Buttons don't do anything on long click
	}

	// Touch events

	@Override
	public boolean onTouchDown(int id, float x, float y) {
		// If back button not pressed
		if (mState == State.MAIN || !mBackButton.onTouchDown(id, x, y)) {
			// Figure out where to send touch
			float dX = x / 2 + mViewX;
			float dY = y / 2;
			// Send to correct screen
			switch (mState) {
			case MAIN:
			case ONLINE:
			case SINGLE:
				for (int i = 0; i < 4; i++) {
					if (mButtons[i].onTouchDown(id, dX, dY))
						return true;
				}
				break;
			case SETTINGS:
				if (mSettings.onTouchDown(id, dX, dY))
					return true;
				break;
			case SCORES:
				if (mScores.onTouchDown(id, dX, dY))
					return true;
				break;
			case FRIENDS:
				if (mFriends.onTouchDown(id, dX, dY))
					return true;
				break;
			case RANKS:
				if (mRanks.onTouchDown(id, dX, dY))
					return true;
				break;
			case MEDALS:
				if (mMedals.onTouchDown(id, dX, dY))
					return true;
				break;
			case HANGAR:
				if (mHangar.onTouchDown(id, dX, dY))
					return true;
				break;
			}
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchMove(int id, float x, float y) {
		// If back button not pressed
		if (!mBackButton.onTouchMove(id, x, y)) {
			// Figure where to send touch
			float dX = x / 2 + mViewX;
			float dY = y / 2;

			// Send touch to buttons first
			for (int i = 0; i < 4; i++) {
				if (mButtons[i].onTouchMove(id, dX, dY))
					return true;
			}

			// Send to all others
			return (mScores.onTouchMove(id, dX, dY) || mFriends.onTouchMove(id, dX, dY)
					|| mRanks.onTouchMove(id, dX, dY) || mSettings.onTouchMove(id, dX, dY)
					|| mMedals.onTouchMove(id, dX, dY) || mHangar.onTouchMove(id, dX, dY));
		}
		return true;
	}

	@Override
	public boolean onTouchUp(int id) {
		// If back button not pressed
		if (!mBackButton.onTouchUp(id)) {
			// Send up touch to buttons first
			for (int i = 0; i < 4; i++) {
				if (mButtons[i].onTouchUp(id))
					return true;
			}

			// Send to all others
			return (mScores.onTouchUp(id) || mFriends.onTouchUp(id) || mRanks.onTouchUp(id)
					|| mSettings.onTouchUp(id) || mMedals.onTouchUp(id) || mHangar.onTouchUp(id));
		}
		return true;
	}

	// Joystick

	@Override
	public boolean onJoystickChanged(MotionEvent event) {
		// Send joystick event to each screen depending on what screen it's said
		// to be on in order to not have selects and joystick movement unsync'd
		switch (mState) {
		case MAIN:
		case ONLINE:
		case SINGLE:
			for (int i = 0; i < 4; i++) {
				if (mButtons[i].onJoystickChanged(event))
					return true;
			}
			break;
		case SETTINGS:
			if (mSettings.onJoystickChanged(event))
				return true;
			break;
		case SCORES:
			if (mScores.onJoystickChanged(event))
				return true;
			break;
		case FRIENDS:
			if (mFriends.onJoystickChanged(event))
				return true;
			break;
		case RANKS:
			if (mRanks.onJoystickChanged(event))
				return true;
			break;
		case MEDALS:
			if (mMedals.onJoystickChanged(event))
				return true;
			break;
		case HANGAR:
			if (mHangar.onJoystickChanged(event))
				return true;
			break;
		}
		return false;
	}

	// Keyboard

	@Override
	public boolean onKeyDown(int code) {
		// If back button not pressed
		if (mState == State.MAIN || !mBackButton.onKeyDown(code)) {
			// Send down to proper screen
			switch (mState) {
			case MAIN:
			case ONLINE:
			case SINGLE:
				for (int i = 0; i < 4; i++) {
					if (mButtons[i].onKeyDown(code))
						return true;
				}
				break;
			case SETTINGS:
				if (mSettings.onKeyDown(code))
					return true;
				break;
			case SCORES:
				if (mScores.onKeyDown(code))
					return true;
				break;
			case FRIENDS:
				if (mFriends.onKeyDown(code))
					return true;
				break;
			case RANKS:
				if (mRanks.onKeyDown(code))
					return true;
				break;
			case MEDALS:
				if (mMedals.onKeyDown(code))
					return true;
				break;
			case HANGAR:
				if (mHangar.onKeyDown(code))
					return true;
				break;
			}
			return false;
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int code) {
		// If back button not pressed
		if (!mBackButton.onKeyUp(code)) {
			// Send up to buttons first
			for (int i = 0; i < 4; i++) {
				if (mButtons[i].onKeyUp(code))
					return true;
			}

			// Send to all others
			return (mScores.onKeyUp(code) || mFriends.onKeyUp(code) || mRanks.onKeyUp(code)
					|| mSettings.onKeyUp(code) || mMedals.onKeyUp(code) || mHangar.onKeyUp(code));
		}

		return true;
	}
}
