package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that runs the inbox's onOperationsFinished and then showMovedToSdToast, the same
 * pair InboxBackRefreshKeyListener calls on Back release.
 */
final class InboxReloadDataClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxReloadDataClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
	    inbox.onOperationsFinished();
	    inbox.showMovedToSdToast();
	}
}
