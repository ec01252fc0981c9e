/*
 * Lets a listener claim an intent; true means it was handled.
 */
package com.lanrerex.integration.app;

import android.content.Intent;

public interface IntentHandler {
	public boolean accept(Intent i);
}
