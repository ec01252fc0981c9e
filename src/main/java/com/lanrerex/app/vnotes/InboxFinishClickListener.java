package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that closes the inbox activity by calling finish(), whichever button was pressed.
 */
final class InboxFinishClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxFinishClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		inbox.finish();
	}
}
