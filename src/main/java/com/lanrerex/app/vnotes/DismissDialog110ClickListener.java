/*
 * Removes the manage-subscriptions dialog from the activity when a button is clicked. The dialog's
 * saved state is dropped, so the next showDialog creates it again.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialog110ClickListener implements
		DialogInterface.OnClickListener {
	final Activity activity;
	final SubscriptionDialogs owner;

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.removeDialog(SubscriptionDialogs.DIALOG_MANAGE_SUBSCRIPTIONS);
	}

	DismissDialog110ClickListener(SubscriptionDialogs subscriptiondialogs, Activity activity1 )
	{
		owner = subscriptiondialogs;
		activity = activity1;
	}
}
