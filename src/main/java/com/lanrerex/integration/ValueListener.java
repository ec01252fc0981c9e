package com.lanrerex.integration;

/**
 * Callbacks for a stream of integer values keyed by state, ending with onCancel.
 */
public interface ValueListener
{
	/**
	 * The callback method to fire when value is delivered.
	 * 
	 * @param key key identifying the state of the value.
	 * @param value the delivered value.
	 */
	void onValue(int key, int value);

	/**
	 * Callback method which is fired when value stream was canceled.
	 * 
	 * @param key the cancel key.
	 */
	void onCancel(int key);
}
