/*
 * Click handler that removes dialog 154, through the dialog queue manager when one was supplied
 * and otherwise directly from the activity, ignoring which button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog154ClickListener implements DialogInterface.OnClickListener {
	RemoveDialog154ClickListener(VnoteDialogManager owner, DialogQueueManager listener, Activity activity) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// The queue takes precedence; the activity is used only without one.
		if(this.listener != null) {
			this.listener.removeDialog(154);
			return;
		}
		
		this.activity.removeDialog(154);
	}

	final VnoteDialogManager owner;

	final DialogQueueManager listener;

	final Activity activity;
}
