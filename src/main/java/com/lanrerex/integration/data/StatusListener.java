/*
 * Receives a status code; FormPostTask sends 4 when a cancelled task releases the listener.
 */
package com.lanrerex.integration.data;

public interface StatusListener {

	void onStatus(final int i);

}
