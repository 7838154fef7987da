/*
 * Stand-in for the Google Play licensing library (LVL) interface Policy, written only from its use
 * in Wormhole.java. Not the real library. Only the reason codes the game uses are here.
 */
package com.google.android.vending.licensing;

/**
 * A licensing policy, and the reason codes passed to LicenseCheckerCallback.
 */
public interface Policy {
	/**
	 * The licence server says the application is not licensed to this user.
	 */
	public static final int NOT_LICENSED = 1;
	
	/**
	 * No answer could be had now; the check may succeed if tried again later.
	 */
	public static final int RETRY = 2;
}
