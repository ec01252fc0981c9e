package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * On Back release, calls CM_VnoteInbox.access$2400 with the inbox and consumes the event; every
 * other key event returns false.
 */
final class InboxBackKeyResumeListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxBackKeyResumeListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean aResult = false;
		// InboxBackAccess2400Listener makes the same access$2400 call under the same condition.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			CM_VnoteInbox.access$2400(inbox);
			aResult = true;
		}
		return aResult;
	}
}
