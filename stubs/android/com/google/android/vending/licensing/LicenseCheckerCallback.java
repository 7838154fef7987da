/*
 * Stand-in for the Google Play licensing library (LVL) interface LicenseCheckerCallback, written
 * only from its use in Wormhole.java. Not the real library.
 */
package com.google.android.vending.licensing;

/**
 * Gets the answer of a LicenseChecker.checkAccess call.
 */
public interface LicenseCheckerCallback {
	/**
	 * The application may be used. The stand-in never calls this.
	 */
	public void allow(int policyReason);
	
	/**
	 * The application may not be used. policyReason is one of the Policy codes.
	 */
	public void dontAllow(int policyReason);
	
	/**
	 * The check itself could not be made because of an error in the application's setup.
	 */
	public void applicationError(int errorCode);
}
