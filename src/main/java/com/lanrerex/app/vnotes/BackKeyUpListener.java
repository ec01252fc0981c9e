/*
 * Consumes only the back key's release, so the dialog's own back handling never runs for it. It
 * changes no state and never uses its host.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyUpListener implements DialogInterface.OnKeyListener {
	
	/**
	 * Context
	 */
	final CM_VnoteSaved host;

	/**
	 * Constructor
	 */
	BackKeyUpListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	/**
	 * Function for handling hard key events.
	 */
   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
       return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
   }
}
