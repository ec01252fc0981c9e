package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key handler for an inbox dialog that runs CM_VnoteInbox.access$2400 when Back is released and
 * consumes that event.
 */
final class InboxBackAccess2400Listener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxBackAccess2400Listener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean aResult = false;
		// Only the ACTION_UP half of Back triggers the call, so one press fires it once. Every
		// other key event returns false and passes through.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			CM_VnoteInbox.access$2400(inbox);
			aResult = true;
		}
		return aResult;
	}
}
