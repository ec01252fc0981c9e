/*
 * Removes the manage-subscriptions dialog from the activity when that dialog is cancelled, for
 * example by the back key, so the dialog is rebuilt the next time it is shown.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialog110CancelListener implements
		DialogInterface.OnCancelListener {
	final Activity activity;
	final SubscriptionDialogs owner;

	public final void onCancel(DialogInterface dialoginterface) {
		activity.removeDialog(SubscriptionDialogs.DIALOG_MANAGE_SUBSCRIPTIONS);
	}
	DismissDialog110CancelListener(SubscriptionDialogs subscriptiondialogs, Activity activity1) {
		owner = subscriptiondialogs;
		activity = activity1;
	}
}
