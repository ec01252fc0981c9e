package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Button handler that asks VnoteManager for the upgrade status and queues dialog 16 at low
 * priority when that status is 0.
 */
final class InboxPlanCheckClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxPlanCheckClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		// Any nonzero status shows nothing.
		if (VnoteManager.getInstance().checkUpgradeStatus() == 0)
			inbox.mAlertHelper.showDialogWithPriority(16, DialogQueue.lowPriority);
	}
}
