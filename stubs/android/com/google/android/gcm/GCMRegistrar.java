/*
 * Stand-in for the GCM client library class GCMRegistrar, and for the GCM push server's part in
 * registration, written only from its use in ConnectionManager.updateRegID. Not the real library:
 * Google's push service can't be had here, so registration is done locally on the device.
 */
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

/**
 * Registers the application with the (local stand-in) push service. The registration id is kept
 * in the stand-in's own SharedPreferences and delivered to the application's GCMIntentService as
 * the push service would.
 */
public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";
	
	/*
	 * Intent actions and extras shared with GCMBaseIntentService
	 */
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_MESSAGE_TYPE = "message_type";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";
	static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	
	// the stand-in's own preferences file, and the key of the stored registration id
	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	
	private GCMRegistrar(){
	}
	
	/**
	 * Checks that the device can use the push service. The local stand-in works on any device.
	 */
	public static void checkDevice(Context context){
	}
	
	/**
	 * Checks that the application declares the permission <packageName>.permission.C2D_MESSAGE.
	 * 
	 * @throws IllegalStateException if it does not
	 */
	public static void checkManifest(Context context){
		PackageManager packageManager = context.getPackageManager();
		String permissionName = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permissionName, 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
	}
	
	/**
	 * @return the registration id stored by the last registration, or "" when there is none
	 */
	public static String getRegistrationId(Context context){
		return getPrefs(context).getString(PROPERTY_REG_ID, "");
	}
	
	/**
	 * Stands in for the push server's registration: makes a new registration id, stores it and
	 * delivers it to the application's GCMIntentService in a REGISTRATION intent.
	 * 
	 * @param senderIds the sender ids to register for
	 */
	public static void register(Context context, String... senderIds){
		// This stub makes the id locally and delivers it at once. The real library asks Google's
		// servers, and the id arrives later.
		String regId = UUID.randomUUID().toString();
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.commit();
		Log.v(TAG, "Registered with id " + regId);
		
		//deliver it as the push service would
		String packageName = context.getPackageName();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(packageName, packageName + ".GCMIntentService");
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}
	
	private static SharedPreferences getPrefs(Context context){
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
