package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import com.lanrerex.integration.app.VnotesServiceManager;

/**
 * Button handler that asks VnotesServiceManager to retry sending through its static retrySend,
 * whichever button was pressed.
 */
final class InboxServiceResetClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxServiceResetClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		VnotesServiceManager.getInstance();
		VnotesServiceManager.retrySend();
	}
}
