/*
 * Click handler that shows dialog 153, with high priority through the dialog queue manager when
 * one was supplied, or directly from the activity otherwise.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowDialog153ClickListener implements DialogInterface.OnClickListener {
	ShowDialog153ClickListener(VnoteDialogManager owner, DialogQueueManager listener, Activity activity) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// The queue takes precedence; the activity is used only when no queue was passed.
		if(this.listener != null) {
			this.listener.showDialogWithPriority(153, DialogQueueManager.highPriority);
			return;
		}
		
		this.activity.showDialog(153);
	}

	final VnoteDialogManager owner;

	final DialogQueueManager listener;

	final Activity activity;
}
