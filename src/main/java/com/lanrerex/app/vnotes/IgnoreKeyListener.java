/*
 * Dialog key listener that never consumes a key, leaving all key handling, back included, to the
 * dialog's defaults.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class IgnoreKeyListener implements DialogInterface.OnKeyListener {

	final CM_VnoteSaved host;
	
	IgnoreKeyListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// ignore all keys
        return false;
    }
}
