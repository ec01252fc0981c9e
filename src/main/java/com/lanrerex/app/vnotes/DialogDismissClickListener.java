/*
 * Click handler that removes the dialog whose id was given at construction, through the dialog
 * queue manager when one was supplied, otherwise directly from the activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
	DialogDismissClickListener(VnoteDialogManager owner, DialogQueueManager listener, int requestCode, Activity activity) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.requestCode = requestCode;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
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
