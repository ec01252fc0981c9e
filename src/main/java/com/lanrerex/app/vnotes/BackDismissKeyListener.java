/*
 * On back-key release this listener removes dialog 28, then calls the host's onMoveFinished and
 * showMovedToInboxToast in that order, and consumes the event. Other keys are not consumed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackDismissKeyListener implements DialogInterface.OnKeyListener {

	final CM_VnoteSaved host;
	
	BackDismissKeyListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			host.removeDialog(28);
			host.onMoveFinished();
			host.showMovedToInboxToast();
			return true;
		}
		return false;
    }
}
