/*
 * Removes the unsubscribe-free-trial dialog from the activity when a button is clicked. The
 * dialog's saved state is dropped, so the next showDialog creates it again.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialog111ClickListener implements
		DialogInterface.OnClickListener {
	final Activity activity;
	final SubscriptionDialogs owner;

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.removeDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_FREE_TRIAL);
	}

	DismissDialog111ClickListener(SubscriptionDialogs subscriptiondialogs, Activity activity1)
	{
		owner = subscriptiondialogs;
		activity = activity1;
	}
}
