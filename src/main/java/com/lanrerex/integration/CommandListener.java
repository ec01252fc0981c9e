package com.lanrerex.integration;

/**
 * <p>
 * Command listener.
 * </p>
 * 
 */
public interface CommandListener
{
	/**
	 * Indicates stream beginning.
	 * 
	 * @param key the key of the stream, which has been started.
	 */
	void onStart(int key);

	/**
	 * Indicates stream cancellation.
	 * 
	 * @param key the key of the stream, which has been canceled.
	 */
	void onStop(int key);
}
