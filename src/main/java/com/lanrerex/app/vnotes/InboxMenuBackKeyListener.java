package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class InboxMenuBackKeyListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxMenuBackKeyListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	/**
	 * Back and Search are both consumed so neither closes or leaves the
	 * dialog.
	 */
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
