/*
 * Handles push-service callbacks. Registration changes are handed to DeviceRegistrar, and an
 * incoming message becomes a status-bar game invite that opens Wormhole with the sender's alias
 * and account. The user's notification and vibrate settings, read through Prefs, decide whether a
 * notification appears and whether it vibrates. Deleted-message and error callbacks only log.
 */
package com.torbetor.wormholegame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
        private static final String TAG = "GCMIntentService";
       
        public GCMIntentService() {
                super(DeviceRegistrar.SENDER_ID);
        }
 
        @Override
        protected void onRegistered(Context context, String deviceRegistrationID) {
                Log.i(TAG, "Register Device");
               	DeviceRegistrar.registerWithServer(context, deviceRegistrationID);
        }
 
        @Override
        protected void onUnregistered(Context context, String deviceRegistrationID) {
        		Log.i(TAG, "Unregister Device");
               	// The id is not passed on; DeviceRegistrar clears the stored one and tells the
               	// server using the stored account.
               	DeviceRegistrar.unregisterWithServer(context);
        }
 
        @Override
        protected void onMessage(Context context, Intent intent) {
        		Log.i(TAG, "New Message!");
        		// NOTIFICATIONS and VIBRATE both default to true, so a user who never changed them
        		// gets a notification and vibration.
        		SharedPreferences prefs = Prefs.get(context);
        		//check to see if we want notifications
        		if(prefs.getBoolean(Prefs.NOTIFICATIONS, true)){
        			Bundle extras = intent.getExtras();
        			// A message without extras produces no notification.
        			if(extras != null){
        				//create the message
        				String message = extras.getString("alias") + " wants to play you on Wormhole!";
        				
        				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        				
        				Notification notification = new Notification(R.drawable.notification, message, System.currentTimeMillis());
        				
        				// Tapping opens Wormhole, whose onCreate and onNewIntent start a game when
        				// the alias extra is present.
        				Intent notificationIntent = new Intent(this, Wormhole.class);
        				notificationIntent.putExtra("alias", extras.getString("alias"));
        				notificationIntent.putExtra("account", extras.getString("account"));
        				
        				// FLAG_ONE_SHOT lets the PendingIntent fire only once; FLAG_UPDATE_CURRENT gives an
        				// unread one this invite's alias and account.
        				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        				
        				notification.setLatestEventInfo(this, "Wormhole", message, contentIntent);
        				// FLAG_AUTO_CANCEL removes the notification once it is tapped. The LED
        				// blinks blue, 2000 ms on and 5000 ms off.
        				notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        				notification.defaults |= Notification.DEFAULT_SOUND;
        				notification.ledARGB = Color.BLUE;
        				notification.ledOffMS = 5000;
        				notification.ledOnMS = 2000;
        				
        				//vibrate?
        				if(prefs.getBoolean(Prefs.VIBRATE, true))
        					notification.defaults |= Notification.DEFAULT_VIBRATE;
        				
        				// Every invite uses id 0, so a new invite replaces the previous
        				// notification instead of stacking.
        				notificationManager.notify(0, notification);
        			}
        		}
        }
 
        @Override
        protected void onDeletedMessages(Context context, int total) {
                Log.i(TAG, "Received deleted messages notification");
        }
 
        @Override
        public void onError(Context context, String errorId) {
                Log.i(TAG, "Received error: " + errorId);
        }
 
        @Override
        protected boolean onRecoverableError(Context context, String errorId) {
                // log message
                Log.i(TAG, "Received recoverable error: " + errorId);
                // Returning the base class's result leaves the retry decision to the base service.
                return super.onRecoverableError(context, errorId);
        }
}
