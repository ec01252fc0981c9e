/*
 * Consent step: records data consent, removes dialog 134, then shows dialog 156 when the
 * subscription manager reports pending entries, or else saves the default locale as the language
 * and starts the trial subscription directly.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class NextStepClickListener implements DialogInterface.OnClickListener {
	NextStepClickListener(VnoteDialogManager owner, Activity activity, DialogQueueManager listener) {
		super();
		this.owner = owner;
		this.activity = activity;
		this.listener = listener;
	}
	
	public final void onClick(DialogInterface dialog, int btn) {
		VnoteManager.getInstance();
		VnoteManager.getInstance();
		VnoteManager.setDataConsent(true, VnoteManager.getAppContext());
		this.activity.removeDialog(134);
		VnoteManager.getCachedVttSubscription();
		// A count above 0 routes through dialog 156; 0 or less skips it.
		if(SubscriptionManager.getPendingCount() > 0) {
			if(this.listener != null) {
				// With a queue the dialog is shown with high priority; without one the activity
				// shows it directly.
				this.listener.showDialogWithPriority(156, DialogQueueManager.highPriority);
			}
			else {
				this.activity.showDialog(156);
			}
			
		}
		else {
			VnoteManager.getInstance().saveLanguage(VnoteManager.getDefaultMainLocale());
			VnoteDialogManager manager = this.owner;
			Activity currentActivity = this.activity;
			DialogQueueManager queue = this.listener;
			manager.startTrialSubscription(currentActivity, queue);
		}
	}

	final VnoteDialogManager owner;

	final Activity activity;

	final DialogQueueManager listener;
}
