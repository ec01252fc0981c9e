package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handler that handles no key: it returns false for every event, so the dialog's default key
 * handling always applies.
 */
final class InboxKeyIgnoredListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxKeyIgnoredListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}
}
