/*
 * Dialog button handler that, for any button pressed, passes the owning inbox to
 * CM_VnoteInbox.access$1900 and does nothing else.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxAccess1900ClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxAccess1900ClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		CM_VnoteInbox.access$1900(inbox);
	}
}
