package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that copies the inbox's currently checked ids into checkedIds, then starts the
 * batch delete.
 */
final class InboxRefreshClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxRefreshClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {

    	inbox.checkedIds = inbox.getCheckedIds();
		inbox.startBatchDelete();
	}
}
