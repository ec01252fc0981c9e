package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	BackKeyListener(VnoteDialogManager owner, Activity activity, DialogQueueManager listener) {
		super();
		this.owner = owner;
		this.activity = activity;
		this.listener = listener;
	}
	
	/**
	 * Only a back-key release is consumed. It removes dialog 134 and
	 * starts the trial with the default locale, without saving data consent. Other keys return
	 * false.
	 */
	public final boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
		boolean handled = true;
		if(code != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
			handled = false;
		}
		else {
			this.activity.removeDialog(134);
			VnoteManager.getInstance().setMainLocale(VnoteManager.getDefaultMainLocale());
			this.owner.startTrialSubscription(this.activity, this.listener);
		}
		
		return handled;
	}

	final VnoteDialogManager owner;

	final Activity activity;

	final DialogQueueManager listener;
}
