/*
 * Receives callbacks for a challenge, a result code, resets, timeouts in seconds, retry attempts
 * and connection changes.
 */
package com.lanrerex.util;

public interface Listener
{
	public void onChallenge(Challenge challenge);

	public void onResult(int result);

	public void onReset();

	public void onTimeout(int timeOutInSeconds);

	public void onRetry(int attempt);

	public void onDisconnect();

	public void onConnect();
}
