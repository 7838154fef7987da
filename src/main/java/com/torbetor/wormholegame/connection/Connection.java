/*
 * Manages one TCP link to the game server and the packets that cross it. connect() starts a
 * Connector thread that opens the socket with a 10 second timeout, wraps buffered data streams,
 * starts a ConnectionMonitor thread that reads packets into a concurrent queue, and then marks the
 * link connected. The caller's loop drains that queue with processQueue, which hands packets to
 * registered handlers on the caller's own thread, and calls testConnection to ping the server.
 * mLock guards mConnected and mError, which the background threads write and the caller reads.
 */
package com.torbetor.wormholegame.connection;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Connection {

	private Socket mSocket = null;

	private DataOutputStream mOut = null;
	private DataInputStream mIn = null;

	/**
	 * Iterated on whichever thread calls processQueue, sendPacket, flush or disconnect; addHandler
	 * skips a handler that is already registered.
	 */
	private ArrayList<PacketHandler> mHandler = new ArrayList<PacketHandler>();
	/**
	 * Filled by the monitor thread and drained by processQueue, so it has to be a thread-safe
	 * queue.
	 */
	private ConcurrentLinkedQueue<Packet> mPackets = new ConcurrentLinkedQueue<Packet>();
	private Packet mPacket = new Packet();
	/**
	 * mTime counts game time since the last ping was sent; mPingTime counts time since that ping,
	 * to time its reply.
	 */
	private long mTime = 0;
	private long mPingTime = 0;

	/**
	 * mWaiting is true from sending a ping until its reply is seen or it times out; mReplied is
	 * set by packetReceived when a PING comes back.
	 */
	private boolean mWaiting;
	private boolean mReplied;

	private Connector mConnector;
	private ConnectionMonitor mMonitor;
	

	private boolean mConnected = false;
	private ErrorType mError = null;
	private Object mLock = new Object();

	/**
	 * Establishes a connection with the user server
	 */
	public void connect() {
		synchronized (mLock) {
			mConnected = false;
			mError = null;
		}

		mConnector = new Connector();
		mConnector.start();
	}
	
	/**
	 * connect() must have run first so that mConnector is set. Blocks until the Connector thread
	 * ends, then returns false if interrupted, or the connected flag, which stays false when
	 * connecting failed.
	 */
	public boolean waitForConnection() {
		try {
			mConnector.join();
		} catch (InterruptedException e) {
			return false;
		}
		
		return isConnected();
	}

	/**
	 * Disconnects from the server
	 */
	public void disconnect() {
		if (mSocket != null && mSocket.isConnected()) {
			synchronized (mLock) {
				mConnected = false;
			}
			// Closing the socket makes the monitor's blocking read throw; since mConnected was
			// cleared first, the monitor records no RECEIVING error.
			try {
				mOut.close();
				mIn.close();
				mSocket.close();
				mSocket = null;
			} catch (IOException e) {
				for(PacketHandler handler : mHandler) {
					handler.connectionError(Connection.ErrorType.DISCONNECTING);
				}
			}
		}
	}

	/**
	 * Calls Packet handler on all packets received
	 */
	public void processQueue() {
		// An error stored by a background thread is reported here on the caller's thread and then
		// cleared, so handlers see it once.
		if (getError() != null) {
			for(PacketHandler handler : mHandler) {
				handler.connectionError(getError());
			}
			synchronized (mLock) {
				mConnected = false;
				mError = null;
				return;
			}
		}

		// isEmpty is checked again after each packet, so packets that arrive during the loop are
		// also handled in this call.
		while (!mPackets.isEmpty()) {
			Packet p = mPackets.remove();

			/* Process packet */
			packetReceived(p);
		}
	}

	/**
	 * @return true if connected to server
	 */
	public boolean isConnected() {
		synchronized (mLock) {
			return mConnected;
		}
	}

	/**
	 * @return description of last error encountered (null if none)
	 */
	public ErrorType getError() {
		synchronized (mLock) {
			return mError;
		}
	}

	/**
	 * Keeps track of elapsed time to send ping packets periodically to check
	 * connection validity
	 * 
	 * @param elapsed
	 *            Time elapsed since last frame (relative to game timer)
	 * @return false if connection is lost
	 */
	public boolean testConnection(long elapsed) {
		// Example with 16 ms frames: after 626 frames mTime is 10016, over 10000, so a ping is
		// sent. If no reply is seen before mPingTime passes 5000, the method returns false.
		mTime += elapsed;
		mPingTime += elapsed;

		// mReplied only becomes true once processQueue dispatches the echoed PING, so processQueue
		// must run between calls for a reply to count.
		if (mWaiting) {
			if (mReplied) {
				Log.i("Connection", "Ping time: " + mPingTime);
				mWaiting = false;
			} else if (mPingTime > 5000) {
				mWaiting = false;
				return false;
			}
		} else if (mTime > 10000) {
			mPacket.type = Packet.PING;
			sendPacket(mPacket);
			flush();
			mPingTime = 0;
			mTime = 0;
			mReplied = false;
			mWaiting = true;
		}

		return true;
	}

	/**
	 * Flushes sending queue
	 */
	public void flush() {
		if (isConnected() && mOut != null) {
			try {
				mOut.flush();
			} catch (IOException e) {
				synchronized (mLock) {
					mConnected = false;
				}
				for(PacketHandler handler : mHandler) {
					handler.connectionError(Connection.ErrorType.SENDING);
				}
			}
		}
	}

	/**
	 * @param handler
	 *            the PacketHandler to accept all packets received
	 */
	public void addHandler(PacketHandler handler) {
		if (!mHandler.contains(handler))
			mHandler.add(handler);
	}
	
	public void removeHandler(PacketHandler handler) {
		mHandler.remove(handler);
	}

	/**
	 * Queue packet for sending to server
	 * 
	 * @param p
	 *            packet to be sent
	 */
	public void sendPacket(Packet p) {
		// Writes into the buffered stream, so data may not reach the socket until flush(); the
		// packet is silently dropped while not connected.
		if (isConnected() && mOut != null) {
			try {
				p.send(mOut);
			} catch (IOException e) {
				synchronized (mLock) {
					mConnected = false;
				}
				for(PacketHandler handler : mHandler) {
					handler.connectionError(Connection.ErrorType.SENDING);
				}
			}
		}
	}

	/**
	 * Handles keepalive, otherwise calls Packet handler
	 * 
	 * @param p
	 *            packet with received data
	 */
	private void packetReceived(Packet p) {
		// A PING is consumed here only as the reply marker; every other type goes to each handler
		// in registration order.
		switch (p.type) {
		case Packet.PING:
			mReplied = true;
			break;
		default:
			for(PacketHandler handler : mHandler) {
				handler.acceptPacket(p);
			}
			break;
		}
	}

	private class ConnectionMonitor extends Thread {
		public void run() {
			try {
				while (true) {
					// Blocks on each read; the loop ends only when readPacket throws an
					// IOException, for example when the socket is closed.
					mPackets.add(Packet.readPacket(mIn));
				}
			} catch (IOException e) {
				synchronized (mLock) {
					// A read failure only counts as an error while the link is still marked
					// connected, so a deliberate disconnect is not reported.
					if (mConnected) {
						mError = Connection.ErrorType.RECEIVING;
					}
					return;
				}
			}
		}
	}

	private class Connector extends Thread {
		public void run() {
			// Runs on its own thread because connect blocks for up to 10000 ms; the host comes
			// from a system property with a default, and the port is fixed.
			SocketAddress sockaddr = new InetSocketAddress(System.getProperty("wormhole.server", "203.0.113.1"), 25120);
			try {
				mSocket = new Socket();
				mSocket.connect(sockaddr, 10000);

				// Both streams are assigned before mConnected becomes true, so sendPacket and
				// flush never pass their connected check with null streams.
				mOut = new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
				mIn = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));

				mMonitor = new ConnectionMonitor();
				mMonitor.start();

				synchronized (mLock) {
					mConnected = true;
				}
			} catch (IOException e) {
				// Picked up by the next processQueue; waitForConnection returns false in this
				// case.
				synchronized (mLock) {
					mError = Connection.ErrorType.CONNECTING;
				}
			}
		}
	}
	
	public static enum ErrorType {
		SENDING, RECEIVING, CONNECTING, DISCONNECTING
	}
}
