/*
 * Inbox confirm handler that empties the deleted folder via VnoteUtils and then schedules deletion
 * of the current message; the button pressed is ignored.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxPurgeConfirmListener
		implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxPurgeConfirmListener(final CM_VnoteInbox inbox) {
		this.inbox = inbox;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int button_pressed) {
		VnoteUtils.emptyDeletedFolder(this.inbox.getApplicationContext());
		this.inbox.scheduleDeleteCurrentMessage();
	}
}
