/*
 * Stand-in for the GCM client library class GCMBaseIntentService, written only from its use in
 * GCMIntentService.java. Not the real library. Intents reach it from the local stand-in
 * GCMRegistrar instead of from Google's push service.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Gets the push service's intents and hands them to the subclass' callbacks, on the service's
 * worker thread. The context passed to the callbacks is the service itself.
 */
public abstract class GCMBaseIntentService extends IntentService {
	private static final String TAG = "GCMBaseIntentService";
	
	// the error the push service gives when it is unavailable for now; registration may be retried
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	
	/**
	 * @param senderIds the sender ids this service gets messages for
	 */
	protected GCMBaseIntentService(String... senderIds){
		// senderIds are ignored here; the real library keeps them.
		super("GCMIntentService");
	}
	
	/**
	 * Called when the device has been registered, with its new registration id.
	 */
	protected abstract void onRegistered(Context context, String registrationId);
	
	/**
	 * Called when the device has been unregistered, with the registration id it had.
	 */
	protected abstract void onUnregistered(Context context, String registrationId);
	
	/**
	 * Called for each message pushed to the device. The message's data are the intent's extras.
	 */
	protected abstract void onMessage(Context context, Intent intent);
	
	/**
	 * Called when the push server deleted pending messages, with how many it deleted.
	 */
	protected abstract void onDeletedMessages(Context context, int total);
	
	/**
	 * Called when registration or unregistration failed with an error that can't be recovered.
	 */
	protected abstract void onError(Context context, String errorId);
	
	/**
	 * Called when registration failed with an error that may go away.
	 * 
	 * @return true when the registration may be tried again
	 */
	protected boolean onRecoverableError(Context context, String errorId){
		return true;
	}
	
	@Override
	protected final void onHandleIntent(Intent intent) {
		if(intent == null)
			return;
		String action = intent.getAction();
		
		if(GCMRegistrar.ACTION_REGISTRATION.equals(action)){
			handleRegistration(intent);
		}else if(GCMRegistrar.ACTION_RECEIVE.equals(action)){
			String messageType = intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE);
			if(GCMRegistrar.VALUE_DELETED_MESSAGES.equals(messageType)){
				Integer total = getTotalDeleted(intent);
				if(total != null)
					onDeletedMessages(this, total);
			}else{
				onMessage(this, intent);
			}
		}else{
			Log.w(TAG, "Unknown intent action: " + action);
		}
	}
	
	private void handleRegistration(Intent intent){
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		
		if(registrationId != null){
			onRegistered(this, registrationId);
		}else if(unregistered != null){
			onUnregistered(this, unregistered);
		}else if(error != null){
			if(ERROR_SERVICE_NOT_AVAILABLE.equals(error)){
				// The return value is ignored here. In the real library, true schedules a
				// registration retry with backoff.
				onRecoverableError(this, error);
			}else{
				onError(this, error);
			}
		}else{
			Log.w(TAG, "Registration intent without id, unregistration or error");
		}
	}
	
	/**
	 * @return the total sent as a string in the extra "total_deleted", or null if it is missing
	 * or not a number
	 */
	private static Integer getTotalDeleted(Intent intent){
		String total = intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED);
		if(total != null){
			try {
				return Integer.parseInt(total);
			} catch (NumberFormatException e) {
				// logged below
			}
		}
		Log.w(TAG, "Deleted messages intent with a bad total: " + total);
		return null;
	}
}
