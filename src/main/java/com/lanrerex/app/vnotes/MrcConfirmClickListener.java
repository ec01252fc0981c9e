package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * OK button of the ads dialog (213): ads are shown unless its "do not show" box is checked, then the dialog is
 * removed through the queue when there is one. Backing out (DialogCancelListener2) turns ads off.
 */
final class MrcConfirmClickListener implements DialogInterface.OnClickListener {

	final VnoteDialogManager host;
	final CheckBox checkBox;
	final DialogQueueManager callback;
	final Activity activity;

	MrcConfirmClickListener(VnoteDialogManager host, CheckBox checkBox, DialogQueueManager callback, Activity activity) {
		this.host = host;
		this.checkBox = checkBox;
		this.callback = callback;
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		VnoteManager.getInstance().setDisplayAds(VnoteManager.getAppContext(), !checkBox.isChecked());
		if (callback != null) {
			callback.removeDialog(213);
		} else {
			activity.removeDialog(213);
		}
	}
}
