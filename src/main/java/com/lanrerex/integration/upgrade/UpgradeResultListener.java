/*
 * Callback through which a finished or cancelled upgrade reports one result code.
 */
package com.lanrerex.integration.upgrade;

public abstract interface UpgradeResultListener {

	/**
	 * Called with the result code of an upgrade.
	 * 
	 * @param resultCode
	 *            the upgrade result code
	 */
	public void onResult(int resultCode);

}
