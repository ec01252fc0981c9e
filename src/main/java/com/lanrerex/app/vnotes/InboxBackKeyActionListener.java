package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the release of Back and does nothing else, so the dialog's own Back handling on key-up
 * is skipped.
 */
final class InboxBackKeyActionListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxBackKeyActionListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		// The key-down event of Back returns false and passes through; only the release is
		// consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP)){
			result = true;
		}
		return result;
	}
}
