/*
 * Swaps dialog 216 for dialog 220: shows 220 first and then removes 216, through the queue manager
 * if one was supplied, else through the activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowDialog220ClickListener implements DialogInterface.OnClickListener {
	ShowDialog220ClickListener(VnoteDialogManager owner, DialogQueueManager listener, Activity activity) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		if(this.listener != null) {
			// Here 220 is shown without a priority, and before 216 is removed.
			this.listener.showDialog(220);
			this.listener.removeDialog(216);
			return;
		}
		
		this.activity.showDialog(220);
		this.activity.removeDialog(216);
	}

	final DialogQueueManager listener;

	final Activity activity;

	final VnoteDialogManager owner;
}
