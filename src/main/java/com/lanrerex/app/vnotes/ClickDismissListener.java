/*
 * On click, resets the unsubscribe-confirmation state to 0 and removes the dialog whose id was
 * given at construction, via the queue manager when one exists, else via the activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
	ClickDismissListener(VnoteDialogManager owner, DialogQueueManager listener, int requestCode, Activity activity) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.requestCode = requestCode;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		VnoteManager.setVttConfirmUnsub(0);
		// The queue takes precedence; the activity is used only without a queue.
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
