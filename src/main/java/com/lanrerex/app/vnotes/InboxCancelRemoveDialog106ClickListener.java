package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Button handler that takes down DIALOG_UNSUBSCRIBE_VTT. It goes through the DialogQueue when one
 * was given and otherwise calls removeDialog on the activity.
 */
final class InboxCancelRemoveDialog106ClickListener implements DialogInterface.OnClickListener {
	final SubscriptionDialogs owner;
	final DialogQueue callback;
	final Activity activity;

	/**
	 * callback may be null; in that case activity is used instead and must be non-null.
	 */
	InboxCancelRemoveDialog106ClickListener(SubscriptionDialogs owner, DialogQueue callback, Activity activity) {
		this.owner = owner;
		this.callback = callback;
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if(callback != null)
			callback.dismissDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_VTT);
		else
			activity.removeDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_VTT);
	}
}
