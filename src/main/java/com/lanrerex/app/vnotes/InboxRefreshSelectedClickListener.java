package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that deletes a single message from the inbox, the one whose id is held in
 * photoID.
 */
final class InboxRefreshSelectedClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxRefreshSelectedClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	/**
	 * photoID is passed as the message to delete.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		inbox.deleteMessageById(inbox.photoID);
	}
}
