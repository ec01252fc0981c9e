/*
 * On release of the back key, this dialog key listener calls the host's onDeleteFinished, then
 * removes dialog 33 and consumes the event. Every other key event passes through.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackCancelKeyListener implements DialogInterface.OnKeyListener {

	final CM_VnoteSaved host;
	
	BackCancelKeyListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            host.onDeleteFinished();
            host.removeDialog(33);
            return true;
        }

        return false;
    }
}
