/*
 * Gives access to the app's single private preferences file and holds the key strings stored in
 * it. get(Context) opens the file by its fixed name. get() uses the context saved by setContext,
 * so setContext must run first, as Wormhole.onCreate does.
 */
package com.torbetor.wormholegame;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 
 * Set of preferences for this application.
 * You can call get() to get the shared preferences
 * 
 */
public final class Prefs {
	private static Context mContext;
	
	public static void setContext(Context context){
		mContext = context;
	}
	public static SharedPreferences get(){
		return get(mContext);
	}
	public static SharedPreferences get(Context context){
		// The fixed name means every caller reads and writes the same file. MODE_PRIVATE limits it
		// to this app.
		return context.getSharedPreferences("WORMHOLE_PREFS", Context.MODE_PRIVATE);
	}
	
	//Various shared preference keys
	public static final String ACCOUNT = "AccountName";
	/**
	 * These strings are the keys stored on disk. Renaming one makes values saved under the old
	 * string unreachable, and two keys sharing one string would overwrite each other.
	 */
	public static final String REGID = "deviceRegistrationID";
	public static final String ALIAS = "Alias";
	public static final String NOTIFICATIONS = "Notifications";
	public static final String VIBRATE = "Vibrate";
	public static final String MUSIC = "Music";
	public static final String VOLUME = "Volume";
	public static final String VERSION = "Version";
	public static final String JOYSTICK = "Joystick";
	public static final String SHIP = "Ship";
	public static final String GAME_PLAYS = "Game Plays";
	public static final String RATE_PLAYS = "Rate Plays";
	public static final String SINGLE = "Single";
	public static final String GAME_TUTORIAL = "Game Tutorial";
	
/*
 * Gamepad preferences
 */
	public static final String GAMEPAD_MOVE_Y = "Move Y";
	/**
	 * The same rule holds for the gamepad keys: changing a string here loses values already saved
	 * under it.
	 */
	public static final String GAMEPAD_MOVE_X = "Move X";
	public static final String GAMEPAD_SHOOT_Y = "Shoot Y";
	public static final String GAMEPAD_SHOOT_X = "Shoot X";
	public static final String GAMEPAD_INV_MOVE_Y = "Inv Move Y";
	public static final String GAMEPAD_INV_MOVE_X = "Inv Move X";
	public static final String GAMEPAD_INV_SHOOT_Y = "Inv Shoot Y";
	public static final String GAMEPAD_INV_SHOOT_X = "Inv Shoot X";
	public static final String GAMEPAD_PAUSE = "Pause";
	public static final String GAMEPAD_BACK = "Back";
	public static final String GAMEPAD_CONFIRM = "Confirm";
}
