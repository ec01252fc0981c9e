/*
 * Sends a ping over the given SMS connection each time the timer fires.
 */
package com.lanrerex.sms;

import java.util.TimerTask;

final class PingTask extends TimerTask {
	final SmsConnection connection;

	public final void run() {
		connection.sendPing();
	}

	PingTask(SmsConnection smsconnection) {
		connection = smsconnection;
	}
}
