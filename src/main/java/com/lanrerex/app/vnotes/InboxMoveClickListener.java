package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that opens the auto-forward settings through VnoteUtils, using the inbox as the
 * starting context.
 */
final class InboxMoveClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxMoveClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		VnoteUtils.startAutoForwardSettings(inbox);
	}
}
