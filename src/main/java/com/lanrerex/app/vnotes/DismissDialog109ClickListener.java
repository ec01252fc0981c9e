/*
 * Removes the trial-active confirmation dialog from the activity when a button is clicked. Because
 * the dialog is removed rather than dismissed, it is recreated from scratch the next time it is
 * shown.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialog109ClickListener  implements
		DialogInterface.OnClickListener {
	final Activity activity;
	final SubscriptionDialogs owner;

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.removeDialog(SubscriptionDialogs.DIALOG_SUBSCRIBING_GENERIC_TRIAL_ACTIVE_CONFIRM);
	}
	DismissDialog109ClickListener(SubscriptionDialogs subscriptiondialogs, Activity activity1 )
	{
		owner = subscriptiondialogs;
		activity = activity1;
	}
}
