/*
 * On back-key release this listener sets host.multiOperation to true and consumes the event. All
 * other key events, including the back key's press, are left unconsumed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyFlagListener2 implements DialogInterface.OnKeyListener {

	final CM_VnoteSaved host;
	
	BackKeyFlagListener2(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            host.multiOperation = true;
            return true;
        }

        return false;
    }
}
