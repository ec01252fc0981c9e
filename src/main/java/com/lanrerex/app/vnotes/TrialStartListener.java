/*
 * Starts a trial subscription from dialog 217.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class TrialStartListener implements DialogInterface.OnClickListener {
	final VnoteDialogManager factory;
	final DialogQueueManager callback;
	final Activity activity;

	TrialStartListener(VnoteDialogManager paramDialogFactory,
			DialogQueueManager paramDialogCallback, Activity paramActivity) {
		this.factory = paramDialogFactory;
		this.callback = paramDialogCallback;
		this.activity = paramActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Sets the cached subscription's state to 4 before the trial starts.
		VnoteManager.getCachedVttSubscription().setState(4);
		// With a queue callback, dialog 217 is removed through the queue; without one, the
		// activity removes it directly.
		if (this.callback != null)
			this.callback.removeDialog(217);
		else
			this.activity.removeDialog(217);
		this.factory.startTrialSubscription(this.activity, this.callback);
	}
}
