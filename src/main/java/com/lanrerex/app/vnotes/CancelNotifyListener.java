/*
 * Removes dialog 153 when it is cancelled, routing the removal through the dialog queue manager if
 * one was given and otherwise through the activity, with no other side effect.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelNotifyListener implements DialogInterface.OnCancelListener {
	CancelNotifyListener(VnoteDialogManager owner, DialogQueueManager listener, Activity activity) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.activity = activity;
	}
	
	public final void onCancel(DialogInterface dialog) {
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
