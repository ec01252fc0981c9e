package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that does nothing, so pressing the button only closes the dialog.
 */
final class InboxNoOpClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxNoOpClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
	}
}
