/*
 * Stand-in for the Google Play licensing library (LVL) class AESObfuscator, written only from its
 * use in Wormhole.java. Not the real library: it does no cryptography.
 */
package com.google.android.vending.licensing;

/**
 * Would obfuscate the cached licence answers. The stand-in caches nothing (the stand-in server
 * always refuses), so it keeps nothing of what it is given.
 */
public class AESObfuscator {
	
	/**
	 * @param salt bytes to mix into the obfuscation
	 * @param packageName the application's package name
	 * @param deviceId a device identifier, such as Secure.ANDROID_ID
	 */
	public AESObfuscator(byte[] salt, String packageName, String deviceId){
		// nothing to keep: there is no cache to obfuscate
	}
}
