package com.lanrerex.integration;

/**
 * 
 * Callback interface that allows to listen for progress of running operations.
 *
 */
public interface ProgressListener {
	
	/**
	 * Called on progress change of running operation.
	 * 
	 * @param current New value of progress.
	 * @param total Maximum value of progress of the operation.
	 */
	public void onProgress(int current, int total);

	/**
	 * Called when operation is complete.
	 * 
	 * @param errorCode Result of operation as error code.
	 */
	public void onComplete(int errorCode);
}
