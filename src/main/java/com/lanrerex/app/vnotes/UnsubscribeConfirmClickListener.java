/*
 * Starts an unsubscribe from the current plan. It maps the plan name to an id, marks the cached
 * subscription and the pending-provision state with 14, and dispatches the unsubscribe request. It
 * then replaces the confirmation dialog with a please-wait dialog and starts the owner's timeout.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

final class UnsubscribeConfirmClickListener implements
		DialogInterface.OnClickListener {
	final Activity activity;
	final DialogQueue callback;
	final SubscriptionDialogs owner;

	public final void onClick(DialogInterface dialoginterface, int i) {
		String s = SubscriptionManager.getSubscription().currentPlan.planName;
		VnoteManager.getCachedVttSubscription();
		int j = SubscriptionManager.getIdByName(s);
		VnoteManager.getCachedVttSubscription().setState(14);
		VnoteManager.dispatchSubscriptionRequest(
				"com.lanrerex.app.vnotes.VTTUNSUBSCRIBEREQUES", j,
				(Bundle) null);
		VnoteManager.setVttProvisionPending(14);
		activity.removeDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_FREE_TRIAL);
		// When a DialogQueue is present, the wait dialog goes through the queue at low priority.
		// CancelDialog116KeyListener dismisses it through the same queue, so both should be built
		// with the same callback.
		if (callback != null)
			callback.showDialogWithPriority(SubscriptionDialogs.DIALOG_PLEASE_WAIT,
					DialogQueue.lowPriority);
		else
			activity.showDialog(SubscriptionDialogs.DIALOG_PLEASE_WAIT);
		// The timeout starts only after the request has been sent and the wait dialog is up.
		owner.scheduleTimeout();
	}

	UnsubscribeConfirmClickListener(SubscriptionDialogs subscriptiondialogs, Activity activity1,
			DialogQueue callback)
	{
		owner = subscriptiondialogs;
		activity = activity1;
		this.callback = callback;
	}
}
