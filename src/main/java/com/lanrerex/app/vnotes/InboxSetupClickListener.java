package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that opens the outbox screen through VnoteUtils.startOutbox, using the inbox as
 * the context.
 */
final class InboxSetupClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxSetupClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		VnoteUtils.startOutbox(inbox);
	}
}
