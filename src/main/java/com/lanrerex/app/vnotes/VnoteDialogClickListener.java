/*
 * On click, sets the cached subscription to state 3 with the free product as pending, then shows
 * the analytics agreement dialog or starts the subscription flow.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrerex.build.BuildConfig;

final class VnoteDialogClickListener
implements DialogInterface.OnClickListener {
	

	final Activity activity;
	final DialogQueue callback;
	final SubscriptionDialogs owner;
	
	VnoteDialogClickListener(SubscriptionDialogs owner, DialogQueue callback, Activity activity) {
		this.owner = owner;
		this.callback = callback;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int whichButton) {
		VnoteManager.getCachedVttSubscription();
		int freeProductId = SubscriptionManager.getFreeProductId();
		
		VnoteManager.getCachedVttSubscription().setState(3);
		VnoteManager.getCachedVttSubscription().setPendingState(freeProductId);
		// Variant 2 shows the analytics dialog, queued at low priority when a DialogQueue exists,
		// otherwise directly on the activity; other variants start the subscription through
		// SubscriptionDialogs.
		if (BuildConfig.variant == 2) {
			if (callback != null) {
				callback.showDialogWithPriority(SubscriptionDialogs.DIALOG_ANALYTICS_AGREE_NOT_AGREE, DialogQueue.lowPriority);
			} else {
				activity.showDialog(SubscriptionDialogs.DIALOG_ANALYTICS_AGREE_NOT_AGREE);
			}
		} else {
			SubscriptionDialogs.startSubscription(owner, activity, callback);
		}
	}
}
