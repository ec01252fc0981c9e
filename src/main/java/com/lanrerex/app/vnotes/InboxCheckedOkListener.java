package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import com.lanrerex.app.customui.CustomAlertDialog;

/**
 * Button counterpart of InboxCheckedCancelListener: on click, passes the ticked checkbox state of
 * the CustomAlertDialog to updateUpgradePrompt.
 */
final class InboxCheckedOkListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxCheckedOkListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		CustomAlertDialog dlg = (CustomAlertDialog) dialog;
		// The call is skipped when the box is unticked, so updateUpgradePrompt only ever receives
		// true from here.
		if (dlg.isCheckboxChecked()) inbox.updateUpgradePrompt(dlg.isCheckboxChecked());
	}
}
