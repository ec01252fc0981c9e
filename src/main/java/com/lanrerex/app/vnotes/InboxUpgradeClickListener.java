package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import com.lanrerex.integration.upgrade.UpgradeManager;

/**
 * Button handler that starts an upgrade when UpgradeManager reports room for it, and otherwise
 * shows dialog 19.
 */
final class InboxUpgradeClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxUpgradeClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		if (UpgradeManager.hasSpaceForUpgrade()) {
			// A start result of 0 queues dialog 15 at high priority; any other result shows
			// nothing here.
			if(VnoteManager.getInstance().startUpgrade((Activity)inbox) == 0)
				inbox.mAlertHelper.showDialogWithPriority(15, DialogQueueManager.highPriority);
		}else{
			// Without space, dialog 19 is shown directly, with no priority given.
			inbox.mAlertHelper.showDialog(19);
		}
	}
}
