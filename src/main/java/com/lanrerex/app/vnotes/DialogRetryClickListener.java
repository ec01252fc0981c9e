/*
 * On click, stores the constructor's code as the selected index of the cached subscription, sets
 * its state to 4, and restarts the trial subscription flow through the owner; afterwards a saved
 * adopt-in source is reset to -1.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogRetryClickListener implements DialogInterface.OnClickListener {
	DialogRetryClickListener(VnoteDialogManager owner, int requestCode, Activity activity, DialogQueueManager listener) {
		super();
		this.owner = owner;
		this.requestCode = requestCode;
		this.activity = activity;
		this.listener = listener;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		VnoteManager.getCachedVttSubscription().setSelectedIndex(this.requestCode);
		VnoteManager.getCachedVttSubscription().setState(4);
		this.owner.startTrialSubscription(this.activity, this.listener);
		// The reset write happens only when a source other than -1 is stored.
		if(VnoteUtils.getAdoptinSourceId(this.activity) != -1) {
			VnoteUtils.saveAdoptinSource(this.activity, -1);
		}
	}

	final VnoteDialogManager owner;

	final int requestCode;

	final Activity activity;

	final DialogQueueManager listener;
}
