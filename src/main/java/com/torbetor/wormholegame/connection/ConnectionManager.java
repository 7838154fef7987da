/*
 * Runs the online flow as a state machine stepped once per frame by update(): connect, choose an
 * account, get or check a nickname, log in, then fetch scores, ranks or friends, or submit a
 * score. Public calls such as login, getScores and sendScore set mState, mNextState and mHasRun.
 * update performs each state's action once and then waits. Server replies reach acceptPacket
 * through Connection.processQueue, and dialog clicks reach onClick and onCancel; both move the
 * state forward. Transport failures arrive in connectionError and leave the machine in ERROR until
 * clearError. Dialogs are built and shown through mHandler.post.
 */
package com.torbetor.wormholegame.connection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.torbetor.wormholegame.DeviceRegistrar;
import com.torbetor.wormholegame.Poster;
import com.torbetor.wormholegame.Prefs;
import com.torbetor.wormholegame.menu.FlowManager;
import com.torbetor.wormholegame.ui.BasicDialog;
import com.google.android.gcm.GCMRegistrar;

public class ConnectionManager implements PacketHandler, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private Connection mConnection;
	private BasicDialog mDialog;
	private Context mContext;
	private Handler mHandler;
	/**
	 * One packet object is reused for every request, so fields a request does not set keep the
	 * values of an earlier one.
	 */
	private Packet mPacket = new Packet();
	private State mState = State.IDLE;
	/**
	 * False means the current state's action has not run yet; after it runs it is set true so
	 * later frames wait for a reply or click, and each transition resets it.
	 */
	private boolean mHasRun =  false;
	/**
	 * True when the nickname prompt comes from editAlias: this adds Cancel, pre-fills the saved
	 * nickname and lets an unchanged nickname close without a server check.
	 */
	private boolean mEditAlias = false;
	public String mAccountName;
	private String[] mAccounts;
	private AlertDialog mAlertDialog;
	private EditText mInput;
	private FlowManager mManager;
	private int mVersion;
	/**
	 * The state entered after the LOGIN reply: IDLE for a plain login, GET_SCORES or SEND_SCORE
	 * otherwise.
	 */
	private State mNextState;
	
	/**
	 * Held from sendScore until the SEND_SCORE state sends them after logging in.
	 */
	private int mScore;
	private long mTime;
	
	/**
	 * Results read by other code: mNames and mScores come from the last GET_SCORES or GET_RANKS
	 * reply, while GET_FRIENDS replaces only mNames.
	 */
	public String mAlias;
	public String[] mNames;
	public long[] mScores;
	
	public ConnectionManager(Connection c, Context context, Handler h, FlowManager m) {
		mConnection = c;
		mContext = context;
		mHandler = h;
		mManager = m;
		mDialog = new BasicDialog();
		mDialog.setMessage("");
		mDialog.clear();
		
		try {
			// If the lookup fails, mVersion stays 0 and is sent that way in LOGIN.
			mVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Registering makes this object receive acceptPacket and connectionError calls.
		mConnection.addHandler(this);
	}
	
	public Connection getConnection() {
		return mConnection;
	}
	
	public void disconnect() {
		mState = State.IDLE;
		mDialog.dismiss();
		mConnection.disconnect();
	}
	
	public boolean isIdle() {
		return mState == State.IDLE;
	}
	
	public boolean hasError() {
		return mState == State.ERROR;
	}
	
	public void clearError() {
		mState = State.IDLE;
		mDialog.dismiss();
	}
	
	/* Manual dismissal */
	public void onPause() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		
		clearError();
	}
	
	public void setScreenSize(int height, float ratio) {
		mDialog.setScreenSize(height, ratio);
	}
	
	public void login() {
		mDialog.show();
		mDialog.setMessage("Connecting...");
		// login, getScores and sendScore all start at CONNECT and differ only in mNextState.
		mState = State.CONNECT;
		mNextState = State.IDLE;
		mHasRun = false;
		mEditAlias = false;
	}
	
	public void editAlias() {
		mEditAlias = true;
		// Starts at the prompt without connecting or logging in; the CHECK_ALIAS request that
		// follows uses the current connection and mAccountName.
		mState = State.PROMPT_ALIAS;
		mNextState = State.IDLE;
		mHasRun = false;
	}
	
	public void getScores() {
		mDialog.show();
		mDialog.setMessage("Connecting...");
		mState = State.CONNECT;
		mNextState = State.GET_SCORES;
		mHasRun = false;
	}
	
	public void sendScore(int score, long time) {
		mDialog.show();
		mDialog.setMessage("Connecting...");
		mScore = score;
		mTime = time;
		mState = State.CONNECT;
		mNextState = State.SEND_SCORE;
		mHasRun = false;
	}
	
	public void getRanks() {
		// Like addFriend, this skips the CONNECT and LOGIN steps and leaves mNextState unchanged.
		mState = State.GET_RANKS;
		mHasRun = false;
	}
	
	public void addFriend() {
		mState = State.PROMPT_FRIEND;
		mHasRun = false;
	}
	
	/**
	 * Sent at once with no state change and no reply awaited.
	 */
	public void removeFriend(String name) {
		mPacket.type = Packet.REMOVE_FRIEND;
		mPacket.strings[0] = name;
		mConnection.sendPacket(mPacket);
		mConnection.flush();
	}
	
	public void getFriends() {
		mDialog.show();
		mState = State.GET_FRIENDS;
		mHasRun = false;
	}
	
	public void pairFriend(String name) {
		mPacket.type = Packet.PAIR_FRIEND;
		mPacket.strings[0] = name;
		mConnection.sendPacket(mPacket);
		mConnection.flush();
	}
	
	public void onSurfaceCreated() {
		mDialog.onSurfaceCreated();
	}
	
	public void update(long eTime) {
		mDialog.update(eTime);
		
		switch (mState) {
		case CONNECT:
			// The first frame starts the Connector thread and later frames poll isConnected. A
			// failed connect never sets the flag; its error reaches connectionError through
			// processQueue and moves the machine to ERROR.
			if (!mHasRun) {
				mDialog.setMessage("Connecting...");
				mConnection.connect();
				mHasRun = true;
			} else {
				if (mConnection.isConnected()) {
					mState = State.GET_ACCOUNT;
					mHasRun = false;
				}
			}
			break;
		case GET_ACCOUNT:
			if (!mHasRun) {
				mDialog.setMessage("Getting Account...");
				mAccountName = Prefs.get().getString(Prefs.ACCOUNT, null);
				// The account is stored in preferences, so the chooser of Google accounts only
				// appears when none has been stored; the choice comes back to onClick as an index
				// into mAccounts.
				if (mAccountName == null) { // We need the user to choose an account
					Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
					mAccounts = new String[accounts.length];
					
					for(int i = 0; i < accounts.length; i++) {
						mAccounts[i] = accounts[i].name;
					}
					
					final AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				      alert.setTitle("Choose an account to link");
				      alert.setItems(mAccounts, this);
				      alert.setOnCancelListener(this);
			      mHandler.post(new Runnable() {
						public void run() {
							mAlertDialog = alert.create();
								mAlertDialog.show();
						}
					});
			      // Set right after posting, so this state then waits for onClick or onCancel
			      // instead of posting the dialog again.
			      mHasRun = true;
				} else {
					mState = State.GET_ALIAS;
					mHasRun = false;
				}
			}
			break;
		case DOWNLOAD_ALIAS:
			// Asks the server for the nickname linked to mAccountName; acceptPacket handles the
			// reply.
			if (!mHasRun) {
				mDialog.setMessage("Getting Account...");
				mPacket.type = Packet.GET_ALIAS;
				mPacket.strings[0] = mAccountName;
				mConnection.sendPacket(mPacket);
				mConnection.flush();
				mHasRun = true;
			}
			break;
		case PROMPT_ALIAS:
			if (!mHasRun) {
				final ConnectionManager manager = this;
				mHandler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("Enter Nickname");
						
						mInput = new EditText(mContext);
						
						builder.setPositiveButton("Ok", manager);
						if (mEditAlias) {
							builder.setNegativeButton("Cancel", manager);
							mInput.setText(Prefs.get(mContext).getString(Prefs.ALIAS, ""));
						}
						builder.setOnCancelListener(manager);
						
						mAlertDialog = builder.create();
						mAlertDialog.setView(mInput, 10, 0, 10, 0);
						
						mAlertDialog.show();
					}
				});
				mHasRun = true;
			}
			break;
		case GET_ALIAS:
			if (!mHasRun) {
				// Uses the saved nickname if there is one, otherwise asks the server; the next
				// state starts with mHasRun still false, so its action runs on the next frame.
				mAlias = Prefs.get(mContext).getString(Prefs.ALIAS, null);
				
				if (mAlias == null) {
					mState = State.DOWNLOAD_ALIAS;
				} else {
					mState = State.LOGIN;
				}
			}
			break;
		case CHECK_ALIAS:
			if (!mHasRun) {
				String alias;
				
				alias = mInput.getText().toString();
				// Accepts 1 to 10 letters or digits. For example, "Ace_1" fails the pattern, the
				// 11-character "abcdefghijk" fails the length test, and "Player7" is sent with the
				// account name.
				if (alias.equals("") || !alias.matches("[a-zA-Z0-9]+")) {
					Poster.makeToast("Nickname can only contain letters and numbers");
					mState = State.PROMPT_ALIAS;
					mHasRun = false;
				} else if (alias.length() >= 11) {
					Poster.makeToast("Nickname must be 10 characters or less");
					mState = State.PROMPT_ALIAS;
					mHasRun = false;
				} else {
					mAlias = alias;
					mDialog.setMessage("Checking nickname...");
					mPacket.type = Packet.CHECK_ALIAS;
					mPacket.strings[0] = mAccountName;
					mPacket.strings[1] = alias;
					mConnection.sendPacket(mPacket);
					mConnection.flush();
					mHasRun = true;
				}
			}
			break;
		case LOGIN:
			if (!mHasRun) {
				mDialog.setMessage("Logging in...");
				
				mPacket.type = Packet.LOGIN;
				// data carries the app's versionCode; an ERROR_UPDATE reply to it is handled in
				// acceptPacket.
				mPacket.data = mVersion;
				mPacket.strings[0] = mAccountName;
				mPacket.strings[1] = mAlias;
				mConnection.sendPacket(mPacket);
				mConnection.flush();
				mHasRun = true;
			}
			break;
		case GET_SCORES:
			if (!mHasRun) {
				mDialog.setMessage("Getting Scores...");
				
				mPacket.type = Packet.GET_SCORES;
				mConnection.sendPacket(mPacket);
				mConnection.flush();
				mHasRun = true;
			}
			break;
		case GET_RANKS:
			if (!mHasRun) {
				mDialog.show();
				mDialog.setMessage("Getting Ranks...");
				
				mPacket.type = Packet.GET_RANKS;
				mConnection.sendPacket(mPacket);
				mConnection.flush();
				mHasRun = true;
			}
			break;
		case SEND_SCORE:
			// Runs in a single frame: it sends, shows the success toast without waiting for any
			// reply, and returns to IDLE.
			mPacket.type = Packet.SUBMIT_SCORES;
			mPacket.strings[0] = mAccountName;
			mPacket.data = mScore;
			mPacket.time = mTime;
			mConnection.sendPacket(mPacket);
			mConnection.flush();
			Poster.makeToast("Scores successfully submitted");
			mState = State.IDLE;
			mDialog.dismiss();
			mHasRun = false;
			break;
		case ADD_FRIEND:
			if (!mHasRun) {
				mDialog.setMessage("Adding friend...");
				
				mPacket.type = Packet.ADD_FRIEND;
				// Reads the name typed into the friend prompt; mInput was set by the Runnable
				// posted in PROMPT_FRIEND.
				mPacket.strings[0] = mInput.getText().toString();
				mConnection.sendPacket(mPacket);
				mConnection.flush();
				mHasRun = true;
			}
			break;
		case GET_FRIENDS:
			if (!mHasRun) {
				mDialog.setMessage("Getting friends...");
				
				mPacket.type = Packet.GET_FRIENDS;
				mConnection.sendPacket(mPacket);
				mConnection.flush();
				mHasRun = true;
			}
			break;
		case PROMPT_FRIEND:
			if (!mHasRun) {
				final ConnectionManager manager = this;
				mHandler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("Enter Friend's Name");
						
						mInput = new EditText(mContext);
						
						builder.setPositiveButton("Ok", manager);
						builder.setNegativeButton("Cancel", manager);
						builder.setOnCancelListener(manager);
						
						mAlertDialog = builder.create();
						mAlertDialog.setView(mInput, 10, 0, 10, 0);
						
						mAlertDialog.show();
					}
				});
				mHasRun = true;
			}
			break;
		}
	}
	
	public void draw() {
		if (mDialog.isShown()) {
			mDialog.draw();
		}
	}
	
	public void acceptPacket(Packet p) {
		switch (p.type) {
		case Packet.ERROR_UPDATE:
			mState = State.ERROR;
			// Stays in ERROR with this message until clearError or onPause resets it.
			mDialog.setMessage("Connection Error!\nYou need to update");
			break;
		case Packet.GET_ALIAS:
			SharedPreferences prefs;
			SharedPreferences.Editor editor;
			
			// An empty name means the server has no nickname for this account, so the user is
			// prompted for one.
			if (p.strings[0].equals("")) {
				mState = State.PROMPT_ALIAS;
				mHasRun = false;
			} else {
				mAlias = new String(p.strings[0]);
				prefs = Prefs.get(mContext);
				editor = prefs.edit();
				editor.putString(Prefs.ALIAS, mAlias);
				editor.commit();
				mState = State.LOGIN;
				mHasRun = false;
			}
			break;
		case Packet.CHECK_ALIAS:
			// data 1 means the nickname was accepted. Otherwise the machine goes back to
			// GET_ALIAS, which reloads mAlias from preferences.
			if (p.data == 1) {
				prefs = Prefs.get();
				editor = prefs.edit();
				editor.putString(Prefs.ALIAS, mAlias);
				editor.commit();
				mState = State.LOGIN;
				mHasRun = false;
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(mContext, "Nickname is alreay taken", Toast.LENGTH_LONG).show();
					}
				});
				mState = State.GET_ALIAS;
				mHasRun = false;
			}
			break;
		case Packet.LOGIN:
			// data 1 forces GCM registration again. The progress dialog stays up when a follow-up
			// request in mNextState is still pending.
			updateRegID(p.data == 1);
			if (mNextState == State.IDLE)
				mDialog.dismiss();
			mState = mNextState;
			mHasRun = false;
			break;
		case Packet.GET_SCORES:
		case Packet.GET_RANKS:
			// Scores and ranks share one layout: text holds the names and numbers holds the
			// matching values.
			mNames = p.text;
			mScores = p.numbers;
			mState = State.IDLE;
			mDialog.dismiss();
			mHasRun = false;
			break;
		case Packet.ADD_FRIEND:
			if (p.data == 1) {
				Poster.makeToast("Friend added successfully");
				mState = State.IDLE;
				mDialog.dismiss();
			} else {
				Poster.makeToast("Name does not exist");
				// Failure returns to the friend prompt, which opens again because mHasRun is reset
				// below.
				mState = State.PROMPT_FRIEND;
			}
			
			mHasRun = false;
			break;
		case Packet.GET_FRIENDS:
			mNames = p.text;
			mState = State.IDLE;
			mDialog.dismiss();
			mHasRun = false;
			break;
		}
	}
	
	private void updateRegID(boolean force) {
		/* Register with GCM unless already registered (or forced) */
		GCMRegistrar.checkDevice(mContext);
		GCMRegistrar.checkManifest(mContext);
		
		String regId = GCMRegistrar.getRegistrationId(mContext);

		// Registers when no registration id is stored, or when the server's LOGIN reply asked for
		// it.
		if (regId.equals("") || force) {
			GCMRegistrar.register(mContext, DeviceRegistrar.SENDER_ID);
		} else {
			Log.v("Register", "Already registered");
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dialog buttons pass negative constants and list items pass their index, 0 or more. So
		// Cancel leaves the prompt, while Ok or a chosen account falls to the else branch.
		if (which != DialogInterface.BUTTON_POSITIVE && which < 0) {
			switch (mState) {
			case PROMPT_ALIAS:
			case PROMPT_FRIEND:
				mState = State.IDLE;
				mDialog.dismiss();
				break;
			}
		} else {
			SharedPreferences prefs = Prefs.get();
			SharedPreferences.Editor editor = prefs.edit();
			
			switch (mState) {
			case GET_ACCOUNT:
				editor.putString(Prefs.ACCOUNT, mAccounts[which]);
				editor.commit();
				Log.d("Wormhole", "Added account " + mAccounts[which]);
				mAccountName = mAccounts[which];
				mState = State.GET_ALIAS;
				mHasRun = false;
				break;
			case PROMPT_ALIAS:
				// When editing, an unchanged nickname closes the dialog without asking the server.
				if (mEditAlias && mInput.getText().toString().equals(mAlias)) {
					mState = State.IDLE;
					mDialog.dismiss();
				} else {
					mState = State.CHECK_ALIAS;
					mHasRun = false;
				}
				break;
			case PROMPT_FRIEND:
				mState = State.ADD_FRIEND;
				mHasRun = false;
				break;
			}
		}
	}
	
	/**
	 * Cancelling any of these dialogs is passed to the flow manager as a back press; the state is
	 * not changed here.
	 */
	public void onCancel(DialogInterface dialog) {
		mManager.onBackPressed();
	}
	
	public void connectionError(Connection.ErrorType e) {
		mState = State.ERROR;
		// The message is built from the enum name; for example, SENDING gives "Error while
		// sending".
		mDialog.setMessage("Error while " + e.toString().toLowerCase() + "\nPlease try again later");
	}
	
	public enum State {
		IDLE, CONNECT, GET_ACCOUNT, DOWNLOAD_ALIAS, PROMPT_ALIAS, GET_ALIAS, CHECK_ALIAS, LOGIN,
		GET_SCORES, GET_RANKS, SEND_SCORE, ERROR, ADD_FRIEND, GET_FRIENDS, PROMPT_FRIEND
	}
}
