/*
 * Holds connection settings. Pings default to every 300 seconds and retryInterval defaults to 2.
 */
package com.lanrerex.sms;

public final class ServerConfig {
	public String host;
	public int pingSeconds;
	public int port;
	public int retryInterval;

	public ServerConfig() {

		pingSeconds = 300;
		retryInterval = 2;
	}
}
