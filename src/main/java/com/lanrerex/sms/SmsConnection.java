/*
 * Thread that keeps a socket open to an SMS notification server and posts each received payload
 * through CM_Service. run loops until shutdown. connectSocket opens the socket, sends a kMDN frame
 * with the number and starts a ping timer, then readPayload reads frames one at a time. A frame is
 * four tag bytes, a big-endian int length from 0 to 10240, and that many bytes. PingTask calls
 * sendPing on the timer thread, and the stopped flag together with wait/notifyAll on this object
 * lets shutdown end the waits.
 */
package com.lanrerex.sms;

import com.lanrerex.auth.Strings;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.network.NetworkStateMonitor;
import com.lanrerex.integration.network.SocketConnection;
import com.lanrerex.sms2.SmsService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

public final class SmsConnection extends Thread {
	/**
	 * The unit depends on the caller. readPayload waits retryInterval*10000 ms and run waits
	 * retryInterval minutes. Example: 2 gives 20 s in readPayload and 120 s in run.
	 */
	private int retryInterval;
	private String host;
	private String mdn;
	/**
	 * Local address recorded at connect time. sendPing compares it with the current address to
	 * detect a network change.
	 */
	private String lastLocalIp;
	/**
	 * Shared by connectSocket and readPayload. It is set back to null after closing, so the next
	 * user opens it again from the current socket.
	 */
	private DataInputStream inputStream;
	/**
	 * Set only by shutdown. It is volatile, so the reader thread and the timer thread see the
	 * change without taking the lock.
	 */
	private volatile boolean stopped;
	private Timer pingTimer;
	private PingTask pingTask;
	/**
	 * Used both as the first delay and as the period of the ping timer.
	 */
	private long pingIntervalMs;
	private SessionListener listener;
	/**
	 * Replaced on each connect and set to null by closeSocket. isConnected treats null as
	 * disconnected.
	 */
	private SocketConnection socket;
	private int port;

	/**
	 * Runs on the timer thread. It is synchronized with connect and close, so the socket cannot be
	 * swapped during a write. If the local address changed since connect, it asks SmsService to
	 * reconnect and still writes the ping. Every exception is turned into onDisconnected, because
	 * an exception escaping a TimerTask would cancel the Timer.
	 */
	final synchronized void sendPing() {

		if (isConnected()) {
			try {
				DebugLog.logDebug(29,
						(new StringBuilder())
								.append("CoreSMS Handle PingTimer")
								.toString());
				String currIpAdd = NetworkStateMonitor.getLocalIpAddress();
				// If either address is blank the check is skipped, so a missing address never
				// triggers a reconnect.
				if (!Strings.isBlank(lastLocalIp)
						&& !Strings.isBlank(currIpAdd)
						&& !lastLocalIp.equals(currIpAdd)) {
					DebugLog.logDebug(
							29,
							(new StringBuilder())
									.append("CoreSMS Connection: oldIPAddress")
									.append(lastLocalIp)
									.append("presentLocalIPAddress ")
									.append(currIpAdd).toString());
					SmsService service = SmsService.getInstance();
					if (service != null) {
						service.reconnect();
					}
				}
				DataOutputStream smsOutputStream = new DataOutputStream(
						socket.getOutputStream());
				// The ping frame is tag kPNG followed by a zero length and no payload, 8 bytes in
				// all.
				smsOutputStream.write("kPNG".getBytes());
				smsOutputStream.writeInt(0);
				smsOutputStream.flush();
				DebugLog.logDebug(
						29,
						(new StringBuilder())
								.append("CoreSMS Connection: PING sent...")
								.toString());
			} catch (Exception ex) {
				listener.onDisconnected(host, port, mdn,
						"Not connected");
			}
		} else {
			DebugLog.logDebug(
					29,
					(new StringBuilder())
							.append("CoreSMS Connection: Not connected.. Ping not sent")
							.toString());
		}
	}

	/**
	 * Blocks until a whole frame arrives and returns its payload. Any IOException is reported
	 * through onError, unless stopped is set, and then rethrown to run.
	 */
	private byte[] readPayload() throws IOException {

		int numBytes = 0;
		byte[] numChars = new byte[4];
		try {
			int val = 0xFFFFFFFF;
			if (inputStream == null) {
				DebugLog.logDebug(29, "Opening DataInputStream ...");
				inputStream = new DataInputStream(socket.getInputStream());
			} else {
				DebugLog.logDebug(29, "DataInputStream already open, using it");

			}
			// The loop ends only after four tag bytes are read or when an exception is thrown; the
			// tag values are not checked. A read of -1, whether from end of stream or a dead
			// socket, leads to a wait and then a reconnect before reading resumes.
			do {
				if (isConnected()) {
					val = inputStream.read();
					DebugLog.logDebug(
							29,
                            (new StringBuilder())
									.append("Read from DataInputStream byte[")
									.append(numBytes).append("] Value = ")
									.append(val).toString());
				} else {
					val = -1;
				}
				if (val != -1) {
					// numBytes reaches 4 and breaks the loop, so the index into numChars stays
					// within 0..3.
					numChars[numBytes++] = new Integer(val).byteValue();
					if (numBytes > 3) {
						break;
					}
				} else {
					if (stopped) {
						throw new IOException("Power down, Stop waitForSMS");
					}
					DebugLog.logDebug(
							29,
							(new StringBuilder())
                                    .append("VnotesPhone[")
									.append(mdn).append("] waiting for ")
									.append(retryInterval)
									.append(" seconds for CoreSMSC")
									.toString());
					try {
						synchronized (this) {
							// wait releases the lock, so shutdown's notifyAll can end it early;
							// after that, stopped is set and the next pass throws. Example:
							// retryInterval 2 waits 20000 ms. A failed reconnect is caught below
							// and logged, so the loop keeps retrying at this pace.
							wait(retryInterval * 10000);
							if (!stopped) {
								closeSocket();
								connectSocket();
							}
						}
					} catch (Exception ex) {
						DebugLog.logDebug(
								29,
                                (new StringBuilder())
										.append("Ignoring InterruptedException:")
										.append(ex.getMessage()).toString());
					}
				}
			  } while(true);
			
            // after the four header bytes come the payload length and the payload
			int msgLen = inputStream.readInt();
			// A length outside 0..10240 closes the stream and throws, so a corrupt length cannot
			// cause a huge allocation. A length of 0 returns an empty array, which run logs as
			// invalid.
			if (msgLen < 0 || msgLen > 10240) {
				DebugLog.logError(
						29,
						"Huge Payload via CoreSMS %d throwing IOException",
						new Object[] { Integer.valueOf(msgLen) });
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				throw new IOException();
			}
			byte payload[] = new byte[msgLen];
			// readFully blocks until all msgLen bytes arrive, or throws EOFException if the stream
			// ends first.
			inputStream.readFully(payload);
			return payload;
		} catch (IOException ex) {
			// After shutdown, read failures are expected, so they are not reported to the
			// listener.
			if(!stopped){
                    listener.onError(host, port,
                            mdn, (new StringBuilder())
                                    .append("ReadFailed:").append(ex.toString()).toString());
			}
			IOException ioex = ex;
			throw ioex;
		}
	}
	/**
	 * True only when a socket exists, reports that it is connected, and has not flagged a failure.
	 * It takes no lock.
	 */
	public final boolean isConnected() {
        if (socket == null || !socket.isConnected() || socket.hasFailed()) {
            return false;
        } else {
            return true;
        }
    }
	/**
	 * Creates a new Timer thread and replaces pingTimer and pingTask without cancelling an
	 * existing timer; stopPingTimer, called from closeSocket, is what cancels one. The first ping
	 * fires one interval after the call.
	 */
	private synchronized void startPingTimer() {

		pingTask = new PingTask(this);
		pingTimer = new Timer("CoreSMS PingTimer");
		long interval = pingIntervalMs;
		pingTimer.schedule(pingTask, interval, interval);
		DebugLog.logDebug(
				29,
				(new StringBuilder()).append("CoreSMS Start PingTimer")
						.toString());
	}

	/**
	 * The fields are cleared even if cancel throws, so a second stop only logs.
	 */
	private synchronized void stopPingTimer() {
		try {
			if (pingTimer != null) {
				pingTimer.cancel();
			}
			DebugLog.logDebug(
					29,
					(new StringBuilder()).append("CoreSMS StopPingTimer")
							.toString());
		} catch (Exception ex) {
			DebugLog.logError(
					29,
					(new StringBuilder()).append(
							"CoreSMS StopPingTimer Exception...").append(ex)
							.toString(), new Object[0]);
		}
		pingTimer = null;
		pingTask = null;
	}

	/**
	 * Does nothing if the socket is already connected. Otherwise it drops the old input stream,
	 * starts a SocketConnection on its own thread and polls until the socket connects or reports
	 * failure. It then sends the kMDN frame, opens the input stream, starts pinging and calls
	 * onConnected; any failure calls onError and rethrows. The lock is held throughout, including
	 * the sleeps, so sendPing and shutdown wait until this returns.
	 */
	private synchronized void connectSocket() throws Exception {

		DebugLog.logDebug(
				29,"CoreSMSConnection: Connecting Socket...");
		if (isConnected()){
			DebugLog.logDebug(
					29,
					(new StringBuilder())
							.append("**** CoreSMSConnection: Socket Already Connected...")
							.toString());
		}else{
			 
			DebugLog.logDebug(
					29,
					(new StringBuilder()).append("Connecting to Server[")
							.append(host).append("] Port[").append(port)
							.append("] ...").toString());
			try {
				if (inputStream != null) {
					DebugLog.logDebug(29,
							"close previously opened data input stream");
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception ex) {
			}
			try {
				socket = new SocketConnection(host, port);
				Thread connectThread = new Thread(socket, "CoreSMS Socket");
				DebugLog.logDebug(29,
						"Start socket conn thread...");
				connectThread.start();
				// yield only hints the scheduler, so the first check may still be false; the loop
				// below handles that case.
				Thread.yield();
				boolean connected = socket.isConnected();
				DebugLog.logDebug(
						29,
						(new StringBuilder())
								.append("Initial socket conn thread connected[")
								.append(connected)
								.append("] flag").toString());
				int timeout = 10;
				boolean firstRun = true;
				// The first poll comes after 10 s and later polls every 60 s, with no overall
				// limit. Example: a socket ready at 30 s is noticed at the 70 s check (10 + 60).
				while (!connected) {
					if (socket.hasFailed()) {
						DebugLog.logDebug(
								29,
								(new StringBuilder())
										.append("Error in socket connection:[")
										.append(socket.getErrorMessage())
										.append("]").toString());
						break;
					}
					if (firstRun) {
						timeout = 10;
						firstRun = false;
					} else {
						timeout = 60;
					}
					DebugLog.logDebug(29, "Waiting for %d seconds for socket connection...",
							 timeout);
					Thread.sleep(timeout * 1000);
					connected = socket.isConnected();
				}

                if (connected) {
					DebugLog.logDebug(
							29,
                            (new StringBuilder())
									.append("socket conn thread connected[")
									.append(connected)
									.append("] successfully").toString());
					DataOutputStream output = new DataOutputStream(socket
							.getOutputStream());
					// Stored now so that sendPing's later comparison starts from the address used
					// for this connection.
					lastLocalIp = NetworkStateMonitor.getLocalIpAddress();
					output.write("kMDN".getBytes());
					// The length sent is the character count, which equals the number of bytes
					// written only for single-byte characters such as digits. Example: a 10-digit
					// number sends 10 and then 10 bytes.
					output.writeInt(mdn.length());
					output.write(mdn.getBytes());
					output.flush();
					if (inputStream == null) {
						DebugLog.logDebug(29,
								("Opening DataInputStream ..."));
						inputStream = new DataInputStream(socket
								.getInputStream());
					} else {
						DebugLog.logDebug(29,
								("DataInputStream already open, using it"));
					}
					DebugLog.logDebug(
							29,
							(new StringBuilder())
									.append("Sending kMDN to Server socket ")
									.append(mdn).toString());
					startPingTimer();
					DebugLog.logDebug(
							29,
							(new StringBuilder())
									.append("Connected to sms notification server[")
									.append(host).append(":").append(port)
									.append("]").toString());
					listener.onConnected(host, port,
							mdn);
				} else {
					throw new Exception((new StringBuilder())
							.append("Socket connection error[")
							.append(socket.getErrorMessage()).append("]")
							.toString());
				}
			} catch (Exception ex) {
				DebugLog.logError(
						29,
						(new StringBuilder()).append(
								"Failed to connect to sms notification server[")
								.append(host).append(":").append(port).append(
										"]").append(ex).toString(),
						new Object[0]);
				// The failure is reported here and rethrown, so readPayload or run decides when to
				// retry.
				listener.onError(host, port, mdn,
						(new StringBuilder()).append("ConnectFailed:").append(
								ex.toString()).toString());
				Exception tempEx = ex;
				throw tempEx;
			}
		}
	}

	/**
	 * The ping timer is stopped before the socket closes, so no ping is written to a closing
	 * socket. inputStream is left set; connectSocket closes it and sets it to null before the next
	 * connect.
	 */
	private synchronized void closeSocket() {
		DebugLog.logDebug(
				29,
				(new StringBuilder()).append(
						"CoreSMSConnection:Closing Socket...").toString());
		stopPingTimer();
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/**
	 * Sets stopped, closes the socket and wakes any wait in readPayload or run, all under the
	 * lock. Because it needs the lock, it blocks while connectSocket is polling.
	 */
	public final void shutdown() {
		try {
			synchronized (this) {
				stopped = true;
				closeSocket();
				notifyAll();
			}
		} catch (Exception ex) {
		}
	}

	public final boolean isStopped() {
		return stopped;
	}

	/**
	 * Not synchronized itself: closeSocket and connectSocket each take the lock, so other threads
	 * can run during the 9-second pause. Errors are only logged, and the run loop finds the dead
	 * socket and retries.
	 */
	public final void reconnect() {
		try {
			closeSocket();
			Thread.sleep(9000);
			connectSocket();
		} catch (Exception ex) {
			DebugLog.logError(
					29,
					(new StringBuilder()).append(
							"Unknown Exception while running ").append(ex)
							.toString(), new Object[0]);
		}
	}

	/**
	 * The outer loop reconnects after each failure until stopped is set; the inner loop reads
	 * frames while the socket stays connected.
	 */
	public final void run() {
		// payloads starting with these two bytes are not forwarded
		byte voiceSms[] = { -116, -126 };
		while (!stopped) {
			try {
				connectSocket();
				do {
					if (stopped || !isConnected())
						break;
					byte payload[] = readPayload();
					// Empty payloads are logged, payloads that start with the two marker bytes are
					// dropped, and all others are decoded with the default charset and posted. The
					// length check comes first, so a 1-byte payload is posted without an index
					// error. Example: {-116,-126,5} is dropped and {-116,0} is posted.
					if (payload == null || payload.length == 0)
						DebugLog.logError(29,
								"invalid sms",
								new Object[0]);
					else if (payload.length < voiceSms.length
							|| payload[0] != voiceSms[0]
							|| payload[1] != voiceSms[1]) {
						CM_Service.postActionWithString("com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE",
								new String(payload));
					}
				} while (true);
			} catch (IOException ioex) {
				if (!stopped) {
					// Example: retryInterval 2 gives 120000 ms. shutdown's notifyAll ends the wait
					// early, and the loop then exits because stopped is set.
					long waitTime = 1000 * retryInterval * 60;
					DebugLog.logError(
							29,
							(new StringBuilder())
									.append("IO Exception[")
									.append(ioex.getMessage())
									.append("] will retry again... ").append(
											ioex).toString(), new Object[0]);
					try {
						synchronized (this) {
							wait(waitTime);
						}
					} catch (Exception ex) {
					}
				} else {
					return;
				}
			} catch (Exception ex) {
				DebugLog.logError(
						29,
						(new StringBuilder()).append(
								"Unknown Exception while running ").append(ex)
								.toString(), new Object[0]);
			}
		}
		// Reached when the loop head sees stopped. The IOException path after shutdown returns
		// earlier, by which point shutdown has already closed the socket.
		closeSocket();
	}

	/**
	 * Does not connect; starting the thread runs the loop. Field defaults are overwritten from
	 * config, and pingSeconds is converted to milliseconds, so the default of 300 becomes 300000
	 * ms.
	 */
	public SmsConnection(ServerConfig config, String phoneNumber,
			SessionListener sessionlistener) {
		super("CoreSMSConnection");

		port = 0;
		mdn = "";
		listener = null;
		retryInterval = 1;
		inputStream = null;
		stopped = false;
		pingTimer = null;
		pingTask = null;
		pingIntervalMs = 300000L;
		socket = null;
		stopped = false;
		host = config.host;
		port = config.port;
		pingIntervalMs = config.pingSeconds * 1000;
		mdn = phoneNumber;
		listener = sessionlistener;
		retryInterval = config.retryInterval;
	}
}
