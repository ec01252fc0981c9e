/*
 * On cancel, resets the unsubscribe-confirmation state to 0 and removes the dialog whose id was
 * given at construction, through the dialog queue manager when one was supplied, else directly
 * from the activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
	CancelDialogListener(VnoteDialogManager owner, DialogQueueManager listener, int requestCode, Activity activity) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.requestCode = requestCode;
		this.activity = activity;
	}
	
	public final void onCancel(DialogInterface dialog) {
		VnoteManager.setVttConfirmUnsub(0);
		// The queue takes precedence; the activity is used only when no queue was passed.
		if(this.listener != null) {
			this.listener.removeDialog(this.requestCode);
			return;
		}
		
		this.activity.removeDialog(this.requestCode);
	}

	final VnoteDialogManager owner;

	final DialogQueueManager listener;

	final int requestCode;

	final Activity activity;
}
