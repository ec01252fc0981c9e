package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Removes the inbox's dialog 23 when Back is released. It returns false, so the dialog still gets
 * its own Back handling afterwards.
 */
final class InboxBackDismiss23Listener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxBackDismiss23Listener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Checking ACTION_UP keeps the removal to once per key press.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				inbox.removeDialog(23);
			}
		}
		return false;
	}
}
