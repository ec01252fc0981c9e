/*
 * Removes the given dialog, via the queue manager when present or else the activity, and then
 * opens the alternate billing web page with the message stored at construction.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissAndOpenListener implements DialogInterface.OnClickListener {
	DismissAndOpenListener(VnoteDialogManager owner, DialogQueueManager listener, int requestCode, Activity activity, String message) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.requestCode = requestCode;
		this.activity = activity;
		this.message = message;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		if(this.listener != null) {
			this.listener.removeDialog(this.requestCode);
			
		}
		else {
			this.activity.removeDialog(this.requestCode);
		}
		
		// Runs after either branch, so the dialog is removed before the page is opened.
		VnoteUtils.openAltBillingWeb(this.activity, this.message);
	}

	final VnoteDialogManager owner;

	final DialogQueueManager listener;

	final int requestCode;

	final Activity activity;

	final String message;
}
