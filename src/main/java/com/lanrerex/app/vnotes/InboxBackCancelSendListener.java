/*
 * On Back, drops the inbox handler's pending messages with what 3 and removes dialog 27 through
 * the alert helper. It then lets the dialog handle Back as usual.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class InboxBackCancelSendListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxBackCancelSendListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// The action is not checked, so both the down and the up event of Back run this. Returning
		// false keeps the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			inbox.handler.removeMessages(3);
			inbox.mAlertHelper.removeDialog(27);
		}
		return false;
	}
}
