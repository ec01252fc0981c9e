/*
 * Handles keys on the please-wait dialog. The back key dismisses the dialog, through the
 * DialogQueue when one was given and otherwise directly on the activity, and clears the owner's
 * pending handler message.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class CancelDialog116KeyListener implements
		DialogInterface.OnKeyListener {
	final Activity activity;
	final DialogQueue callback;
	final SubscriptionDialogs owner;

	public final boolean onKey(DialogInterface dialoginterface, int i,
			KeyEvent keyevent) {
		boolean flag=true ;
		// Back closes the progress dialog and removes pending message 1, so the
		// timeout does not fire later.
		if (i == KeyEvent.KEYCODE_BACK) {
			if (callback != null)
				callback.dismissDialog(SubscriptionDialogs.DIALOG_PLEASE_WAIT);
			else
				activity.removeDialog(SubscriptionDialogs.DIALOG_PLEASE_WAIT);
			if (owner.handler != null)
				owner.handler.removeMessages(1);
		} else
			flag=false;
		return flag;
	}

	CancelDialog116KeyListener(SubscriptionDialogs subscriptiondialogs, DialogQueue callback,
			Activity activity1)
	{
		owner = subscriptiondialogs;
		this.callback = callback;
		activity = activity1;
	}
}
