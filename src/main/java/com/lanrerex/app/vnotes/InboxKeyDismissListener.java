package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handler that consumes Back and Search, both down and up, so neither key reaches the dialog.
 * All other keys return false and pass through.
 */
final class InboxKeyDismissListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxKeyDismissListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			result = true;
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			result = true;
		}
		return result;
	}
}
