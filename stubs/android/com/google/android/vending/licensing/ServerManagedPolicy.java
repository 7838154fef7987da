/*
 * Stand-in for the Google Play licensing library (LVL) class ServerManagedPolicy, written only
 * from its use in Wormhole.java. Not the real library.
 */
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * The policy that would follow the licence server's settings. The stand-in server always refuses
 * and sends no settings, so there is nothing for it to keep or decide.
 */
public class ServerManagedPolicy implements Policy {
	
	/**
	 * @param context the application's context
	 * @param obfuscator would obfuscate the cached server answers
	 */
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator){
		// nothing to keep: the stand-in server always refuses
	}
}
