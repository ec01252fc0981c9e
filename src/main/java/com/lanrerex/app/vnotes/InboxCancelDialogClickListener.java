package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that cancels the dialog, so any cancel listener set on it runs just as it would
 * on Back.
 */
final class InboxCancelDialogClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxCancelDialogClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
