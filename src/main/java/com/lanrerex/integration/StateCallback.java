package com.lanrerex.integration;

/**
 * 
 * State callback.
 */
public interface StateCallback
{
	/**
	 * Fired during state loading progress.
	 * 
	 * @param current the current element being processed.
	 * @param total the total amount of elements being processed.
	 */
	void onProgress(int current, int total);

	/**
	 * Fired when error on state selection occured.
	 * 
	 * @param code the state selection error code.
	 */
	void onError(int code);

	/**
	 * Fired when the state being set appears to be enabled.
	 * 
	 * @param assumed indicates whether state is assumed to be enabled.
	 */
	void onEnabled(boolean assumed);

	/**
	 * Fires when the state is changed.
	 * 
	 * @param enabled indicates whether state has been enabled.
	 * @param assumed indicates whether state is assumed to be enabled.
	 */
	void onChanged(boolean enabled, boolean assumed);
}
