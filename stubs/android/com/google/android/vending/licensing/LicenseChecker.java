/*
 * Stand-in for the Google Play licensing library (LVL) class LicenseChecker and for its licence
 * server, written only from its use in Wormhole.java. Not the real library. The stand-in server
 * ALWAYS refuses: no key, policy, setting or date makes it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks whether the application is licensed. The answer always comes back later on the main
 * thread, as the real check does, and is always dontAllow(Policy.NOT_LICENSED).
 */
public class LicenseChecker {
	
	// the answer is posted to the main thread
	private final Handler mHandler;
	
	/**
	 * @param context the application's context
	 * @param policy the policy for the server's answers
	 * @param publicKey the application's Base64 licensing public key
	 */
	public LicenseChecker(Context context, Policy policy, String publicKey){
		// The policy and key are unused here; the real checker verifies the server's signed answer
		// with them.
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Asks the (stand-in) licence server. The callback is called later on the main thread with
	 * dontAllow(Policy.NOT_LICENSED).
	 */
	public void checkAccess(final LicenseCheckerCallback callback){
		mHandler.post(new Runnable(){
			
			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
			
		});
	}
}
