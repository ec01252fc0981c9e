package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class InboxMenuBackKeyListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxMenuBackKeyListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	/**
	 * Keycode 4 is Back and 84 is Search; both are consumed so neither closes or leaves the
	 * dialog.
	 */
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == 4){
			result = true;
		}else if(keyCode == 84){
			result = true;
		}
		return result;
	}
}
