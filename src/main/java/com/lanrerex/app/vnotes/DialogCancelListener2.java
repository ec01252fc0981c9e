/*
 * When dialog 213 is cancelled, turns ad display off in the app-wide VnoteManager setting and
 * removes that dialog.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel listener that turns ad display off and removes the ads dialog.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	final DialogQueueManager callback;
	final Activity activity;
	final VnoteDialogManager host;

	DialogCancelListener2(VnoteDialogManager host, DialogQueueManager callback, Activity activity) {
		this.host = host;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		VnoteManager.getInstance().setDisplayAds(VnoteManager.getAppContext(), false);
		// The callback may be null, in which case the activity's own dialog management removes
		// dialog 213.
		if (callback != null) {
			callback.removeDialog(213);
		} else {
			activity.removeDialog(213);
		}
	}
}
