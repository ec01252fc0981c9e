package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Leaves every key, Back included, to the dialog's default handling.
 */
final class NoOpKeyListener2 implements DialogInterface.OnKeyListener {
	
	/**
	 * Context
	 */
	final CM_VnoteSaved host;

	/**
	 * Constructor
	 */
	NoOpKeyListener2(CM_VnoteSaved host) {
		this.host = host;
	}
	
    /**
     * Function for handling hard key events.
     * Takes no action and does not consume the key.
     */
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
       return false;
   }
}
