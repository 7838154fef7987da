/*
 * Lets any thread show toasts, open the share chooser or open the store page by posting the work
 * to a stored handler. The UI call then runs on that handler's thread using the stored context.
 * seContextHandler must be called before any other method, because each one dereferences both
 * static fields.
 */
package com.torbetor.wormholegame;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

/*
 * Lets worker threads make UI calls by posting them to a handler
 */
public class Poster {
	
	//private to prevent instantiation
	private Poster() {}

	/**
	 * Both fields are shared by all methods; the most recent seContextHandler call replaces them.
	 */
	private static Context mContext;
	private static Handler mHandler;
	public static void seContextHandler(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	public static void makeToast(final String message)	{
	    mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	        	Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();	
	        }
	    });
	}
	
	public static void makeQuickToast(final String message){
		mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	        	Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();	
	        }
	    });
	}
	
	public static void shareApp(){
		mHandler.post(new Runnable() {
	        @Override
	        public void run() {
	        	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	sharingIntent.setType("text/plain");
	        	String shareBody = "Check out this game Wormhole! https://play.google.com/store/apps/details?id=com.torbetor.wormholegame";
	        	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
	        			"Check out Wormhole!");
	        	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	        	// createChooser makes the user pick the sharing app each time rather than using a
	        	// default.
	        	mContext.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	        }
		});
	}
	
	public static void takeToStore(){
		mHandler.post(new Runnable() {
				@Override
		        public void run() {
					// The market scheme opens the store app. If no activity handles it, a toast
					// explains this and the store's web page opens instead.
					try{
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torbetor.wormholegame")));
					}catch (ActivityNotFoundException e){
						Toast.makeText(mContext, "Market not found!", Toast.LENGTH_LONG).show();
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torbetor.wormholegame")));
					}
		        }
		    });
	}
}
