/*
 * When the back key is released, this dialog key listener sets the host's shared multiOperation
 * flag to true and consumes that event. Key-down and other keys return false, so the dialog
 * handles them itself.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyFlagListener implements DialogInterface.OnKeyListener {
	
	/**
	 * Context
	 */
	final CM_VnoteSaved host;
	
	/**
	 * Constructor
	 */
	BackKeyFlagListener(CM_VnoteSaved host) {
		this.host = host;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
           host.multiOperation = true;
           return true;
       }

       return false;
	}
}
