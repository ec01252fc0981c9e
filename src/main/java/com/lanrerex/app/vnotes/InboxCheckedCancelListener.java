package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import com.lanrerex.app.customui.CustomAlertDialog;

/**
 * Cancel handler for a CustomAlertDialog that records the checkbox choice with
 * updateUpgradePrompt, but only when the box is ticked.
 */
final class InboxCheckedCancelListener implements DialogInterface.OnCancelListener {
	final CM_VnoteInbox inbox;

	InboxCheckedCancelListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onCancel(DialogInterface dialog) {
		// Any other dialog type here throws ClassCastException.
		CustomAlertDialog dlg = (CustomAlertDialog) dialog;
		// An unticked box changes nothing, so the argument passed here is always true.
		if (dlg.isCheckboxChecked()) inbox.updateUpgradePrompt(dlg.isCheckboxChecked());
	}
}
