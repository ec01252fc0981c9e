/*
 * On click, clears the unsubscribe-confirmation state, removes the dialog with the stored code,
 * and opens a follow-up dialog chosen by the number of visible plans; the code is then saved as
 * the adopt-in source.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class PaidPlanClickListener implements DialogInterface.OnClickListener {
	PaidPlanClickListener(VnoteDialogManager owner, int requestCode, DialogQueueManager listener, Activity activity) {
		super();
		this.owner = owner;
		this.requestCode = requestCode;
		this.listener = listener;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		VnoteManager.setVttConfirmUnsub(0);
		VnoteManager.getCachedVttSubscription();
		int planCount = SubscriptionManager.getVisiblePlanCount();
		int code = this.requestCode;
		// Several plans open the plan list (110), a single plan opens its details (108)
		if(this.listener != null) {
			this.listener.removeDialog(code);
			if(planCount > 1) {
				// The queue path shows the next dialog with high priority; the activity path shows
				// it directly.
				this.listener.showDialogWithPriority(110, DialogQueueManager.highPriority);
			}
			else if(planCount == 1) {
				this.listener.showDialogWithPriority(108, DialogQueueManager.highPriority);
			}
		}
		else {
			this.activity.removeDialog(code);
			if(planCount > 1) {
				this.activity.showDialog(110);
				
			}
			else if(planCount == 1) {
				this.activity.showDialog(108);
			}
		}
		
		// Saved on every path, including when no plan dialog was shown.
		VnoteUtils.saveAdoptinSource(this.activity, code);
	}

	final VnoteDialogManager owner;

	final int requestCode;

	final DialogQueueManager listener;

	final Activity activity;
}
