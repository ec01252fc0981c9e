/*
 * Receives connection events, each reported with host, port and the mdn number.
 */
package com.lanrerex.sms;

public interface SessionListener 
{
	void onConnected(String s, int i, String s1);

	void onDisconnected(String s, int i, String mdn, String cause);

	void onError(String s, int i, String mdn, String errMsg);
}
