package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that asks the inbox to remove its dialog 23. InboxBackDismiss23Listener makes the
 * same call on Back release.
 */
final class InboxDismiss23ClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxDismiss23ClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		inbox.removeDialog(23);
	}
}
