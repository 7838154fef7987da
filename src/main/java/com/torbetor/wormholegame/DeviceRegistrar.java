/*
 * Stores or clears the push registration id in the app's shared preferences and reports the change
 * to the game server, each on a new background thread. Both methods save locally first. They
 * contact the server only when an account name is already stored. If the connection never comes
 * up, the send is skipped and not retried.
 */
package com.torbetor.wormholegame;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbetor.wormholegame.connection.Connection;
import com.torbetor.wormholegame.connection.Packet;

public class DeviceRegistrar{
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	//called from the GCM server
	public static void registerWithServer(final Context context, final String deviceRegistrationID){
		// A new thread is used so that the connect and wait calls below run off the caller's
		// thread.
		new Thread(new Runnable(){
			@Override
			public void run() {
				//save the device id
				SharedPreferences settings = Prefs.get(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(Prefs.REGID, deviceRegistrationID);
				// commit() writes synchronously, so the id is saved before the server is
				// contacted.
				editor.commit();
				
				//send device id to server
				String account = settings.getString(Prefs.ACCOUNT, null);
				if(account != null){
					Connection con = new Connection();
					Packet p = new Packet();
					// The packet carries the account in slot 0 and the new id in slot 1.
					p.type = Packet.SET_REGID; //register device
					p.strings[0] = account;
					p.strings[1] = deviceRegistrationID;
					con.connect();
					// The packet is sent, flushed and the link closed only when the connection
					// succeeds.
					if(con.waitForConnection()){
						con.sendPacket(p);
						con.flush();
						con.disconnect();
					}
				}
			}	
		}).start();
	}
	
	//called from the GCM server
	public static void unregisterWithServer(final Context context){
		new Thread(new Runnable(){
			@Override
			public void run() {
				//remove reg id
				SharedPreferences settings = Prefs.get(context);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(Prefs.REGID);
				editor.commit();
				
				//tell the server
				String account = settings.getString(Prefs.ACCOUNT, null);
				if(account != null){
					Connection con = new Connection();
					Packet p = new Packet();
					// Removal needs only the account, so only strings[0] is filled.
					p.type = Packet.REMOVE_REGID; //unregister device
					p.strings[0] = account;
					con.connect();
					if(con.waitForConnection()){
						con.sendPacket(p);
						con.flush();
						con.disconnect();
					}
				}
			}
		}).start();
	}
}
