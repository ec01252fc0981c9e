/*
 * Removes dialog 216 and then shows dialog 100 when the plan size given at construction exceeds
 * one, or dialog 108 when it is exactly one, logging which branch was taken; each step goes
 * through the queue manager if supplied, else the activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import com.lanrerex.integration.logging.Logger;

final class PaidPlanNotifyClickListener implements DialogInterface.OnClickListener {
	PaidPlanNotifyClickListener(VnoteDialogManager owner, DialogQueueManager listener, Activity activity, int planSize) {
		super();
		this.owner = owner;
		this.listener = listener;
		this.activity = activity;
		this.planSize = planSize;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		if(this.listener != null) {
			this.listener.removeDialog(216);
			
		}
		else {
			this.activity.removeDialog(216);
		}
		
		// A plan size of zero or less only removes dialog 216.
		if(this.planSize > 1) {
			Logger.logInfo(6, "PG: paid plan size > 1 ");
			if(this.listener != null) {
				// Shown through plain showDialog, without a priority.
				this.listener.showDialog(100);
				return;
			}
			
			this.activity.showDialog(100);
		}
		else if(this.planSize == 1) {
			Logger.logInfo(6, "PG: paid plan size == 1 ");
			if(this.listener != null) {
				this.listener.showDialog(108);
				return;
			}
			
			this.activity.showDialog(108);
		}
	}

	final VnoteDialogManager owner;

	final DialogQueueManager listener;

	final Activity activity;

	final int planSize;
}
