package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes Back and Search on both key-down and key-up, so neither key acts on the dialog; other
 * keys return false, as in InboxKeyDismissListener.
 */
final class InboxSearchKeyListener2 implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxSearchKeyListener2(CM_VnoteInbox inbox) { this.inbox = inbox; }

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
