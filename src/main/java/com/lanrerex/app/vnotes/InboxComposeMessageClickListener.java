package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * List-item handler that looks up the chosen entry of compose_message_entries and launches compose
 * of that type.
 */
final class InboxComposeMessageClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxComposeMessageClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		// which is the tapped position, e.g. 1 picks the second array entry, so it must lie within
		// the array.
		String type = inbox.getResources().getStringArray(R.array.compose_message_entries)[which];
		VnoteUtils.launchCompose(inbox, type);
	}
}
