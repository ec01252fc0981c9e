package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes the whole inbox activity whenever Back reaches the dialog.
 */
final class InboxBackKeyFinishListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxBackKeyFinishListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		// No action check, so both down and up call finish(). Returning false still lets the
		// dialog react to Back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			inbox.finish();
		}
		return result;
	}
}
