/*
 * Callback through which an upgrade start hands its result code back to the caller.
 */
package com.lanrerex.integration.upgrade;

public abstract interface ActivityResultHandler {
	/**
	 * Called with the result code of an upgrade check.
	 * 
	 * @param resultCode
	 *            the upgrade check result code
	 */
	public void onActivityResult2(int resultCode);
}
