/*
 * Click handler that removes dialog 153, through the dialog queue manager when one was supplied
 * and otherwise directly from the activity, ignoring which button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ClickNotifyListener implements DialogInterface.OnClickListener {
	ClickNotifyListener(VnoteDialogManager owner, DialogQueueManager listener, Activity activity) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		if(this.listener != null) {
			this.listener.removeDialog(153);
			return;
		}
		
		this.activity.removeDialog(153);
	}

	final VnoteDialogManager owner;

	final DialogQueueManager listener;

	final Activity activity;
}
