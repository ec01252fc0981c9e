package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel handler that takes down DIALOG_UNSUBSCRIBE_VTT the same way as
 * InboxCancelRemoveDialog106ClickListener: through the DialogQueue if present, else through
 * activity.removeDialog.
 */
final class InboxCancelRemoveDialogListener implements DialogInterface.OnCancelListener {
	final SubscriptionDialogs owner;
	final DialogQueue callback;
	final Activity activity;

	InboxCancelRemoveDialogListener(SubscriptionDialogs owner, DialogQueue callback, Activity activity) {
		this.owner = owner;
		this.callback = callback;
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		// With a null callback the activity is used, so it must be non-null in that case.
		if(callback != null)
			callback.dismissDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_VTT);
		else
			activity.removeDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_VTT);
	}
}
