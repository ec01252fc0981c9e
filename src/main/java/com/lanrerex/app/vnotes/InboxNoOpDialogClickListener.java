package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Empty click handler: the button only closes the dialog, as AlertDialog buttons do by default.
 */
final class InboxNoOpDialogClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxNoOpDialogClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
	}
}
