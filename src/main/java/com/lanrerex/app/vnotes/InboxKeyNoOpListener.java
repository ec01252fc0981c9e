package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Returns false for every key, leaving all key handling to the dialog, just like
 * InboxKeyIgnoredListener.
 */
final class InboxKeyNoOpListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxKeyNoOpListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}
