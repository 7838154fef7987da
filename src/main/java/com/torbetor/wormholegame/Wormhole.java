/*
 * Hosts the game as a full-screen activity around a single GL surface view, forwarding lifecycle,
 * back-press and saved-state events to it. onCreate records screen metrics and the app version in
 * static fields, wires Prefs and the gamepad settings, then either restores the view's flow
 * manager from saved state or creates a new one. An intent carrying an alias starts a game with
 * that player, both at launch and when a new intent reaches a running instance. A license check
 * runs last; a denial or error sends the user to the store page and closes the activity.
 */
package com.torbetor.wormholegame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.torbetor.wormholegame.basic.MusicManager;
import com.torbetor.wormholegame.input.GamePad;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class Wormhole extends Activity {
	/**
	 * Stays 1 until onCreate overwrites it with the screen's horizontal dots per inch, not a scale
	 * factor.
	 */
	public static float DENSITY = 1;
	public static int HEIGHT;
	public static int WIDTH;
	/**
	 * Set to -1 when the package info cannot be read.
	 */
	public static int VERSION;
	
	//for the handler
	private Handler mHandler;

	// GL View
	private WormholeSurfaceView mGLView;
	
	/*
	 * Policy checking
	 */
    //license stuff
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // placeholder salt
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private LicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;

    
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Log.d("Lifecycle","onCreate()");
		
		//initialize the handler
		mHandler = new Handler();
		
		// requestWindowFeature must run before setContentView, so the window is set up before the
		// view is created.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//the game's density for drawing sizes
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	DENSITY = metrics.xdpi;
    	HEIGHT = metrics.heightPixels;
    	WIDTH = metrics.widthPixels;
    	
    	//get the app version
    	try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			VERSION = pInfo.versionCode;
		} catch (NameNotFoundException e1) {
			VERSION = -1;
		}
		// The context is stored before the gamepad and view setup so that any no-argument
		// Prefs.get() call made later has a context.
		Prefs.setContext(this);
		GamePad.updatePreferences();
		//create OpenGL view
		mGLView = new WormholeSurfaceView(this, new Handler());
    	setContentView(mGLView);
    	
    	//check for savedInstanceState;
    	if(savedInstanceState != null && savedInstanceState.containsKey("flowmanager")){
    		// Reached only when the bundle holds a "flowmanager" entry. A first launch, or a
    		// bundle without that entry, builds a new flow manager instead.
    		Log.d("Lifecycle","Restoring instance state");
    		mGLView.onRestoreInstanceState(savedInstanceState);
    	}else{
    		mGLView.createFlowManager();
    	}
    	
    	/*
    	 * If this was caused by a notification...
    	 * 		 try to start a game with that person!
    	 */
    	Intent i = getIntent();
		// The alias extra comes from the invite notification built in GCMIntentService.
		if(i.hasExtra("alias")){
			mGLView.startGame(i.getStringExtra("alias"));
		}
		
		//licensing
	    String deviceId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
	    mLicenseCheckerCallback = new MyLicenseCheckerCallback();
	    mChecker = new LicenseChecker(
	        this, new ServerManagedPolicy(this,
	            new AESObfuscator(SALT, getPackageName(), deviceId)),
	        BASE64_PUBLIC_KEY);
	    // onCreate does not wait for the license result; it arrives later through
	    // MyLicenseCheckerCallback.
	    mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("Lifecycle","onNewIntent()");
		// Lets an already running instance start a game from a newly tapped invite.
		if(intent.hasExtra("alias")){
			mGLView.startGame(intent.getStringExtra("alias"));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Lifecycle","onPause()");
		//pause the render thread
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Lifecycle","onResume()");
		//resume the render thread
		mGLView.onResume();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("Lifecycle","onSaveInstanceState()");
		mGLView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
		Log.d("Lifecycle","onDestroy()");
	    // Stopping the music here ties its lifetime to this activity's destruction.
	    MusicManager.stop();
	}
	
	@Override
	public void onBackPressed() {
		// The view returns true when it has handled back itself; the activity finishes only
		// otherwise.
		if(!mGLView.onBackPressed())
			finish();
	}
	
/*
 * Licensing Code
 */
	private void exitApp(){
		// License callbacks are not made on the UI thread, so the store launch and finish are
		// posted to the handler created in onCreate.
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torbetor.wormholegame")));
				}catch (ActivityNotFoundException e){
					Toast.makeText(Wormhole.this, "Market not found!", Toast.LENGTH_LONG).show();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torbetor.wormholegame")));
				}
				// The game closes after the user is sent to the store, whichever store path was
				// taken.
				finish();
			}
			
		});
	}
	
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        /**
         * On access granted nothing changes, and play continues.
         */
        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // Should allow user access.
        }

        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            Poster.makeToast("Licensing checked failed. Please purchase the game.");
            // A RETRY reason adds a second toast, but the app still exits.
            if (policyReason == Policy.RETRY){
                // the check may succeed if tried again later
            	Poster.makeToast("Licensing service unavailable, try again later");
            }
            exitApp();
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            // %1$s turns the int code into text; for example, code 3 gives "Application error: 3".
            String result = String.format("Application error: %1$s", errorCode);
            Poster.makeToast(result);
            exitApp();
        }
    }
}
