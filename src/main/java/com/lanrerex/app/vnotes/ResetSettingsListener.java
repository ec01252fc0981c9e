/*
 * On a button click, withdraws data consent and removes dialog 134. It then either shows dialog
 * 156 or restores the default main locale and starts the trial subscription flow.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ResetSettingsListener implements DialogInterface.OnClickListener {

	final VnoteDialogManager screen;
	final Activity activity;
	final DialogQueueManager controller;

	ResetSettingsListener(VnoteDialogManager screen, Activity activity,
			DialogQueueManager dialogQueueManager) {
		super();
		this.screen = screen;
		this.activity = activity;
		this.controller = dialogQueueManager;
	}

	@Override
	public final void onClick(
      	  DialogInterface dialoginterface,
      	  int i) {
      	    VnoteManager.getInstance();
      	    VnoteManager.getInstance();
      	    VnoteManager.setDataConsent(false, VnoteManager.getAppContext());
      	    activity.removeDialog(134);
      	    VnoteManager.getCachedVttSubscription();
      	    int j = SubscriptionManager.getPendingCount();
      	    // A pending count above zero, say 2, shows dialog 156 on the Activity. Zero or less
      	    // resets the locale to its default and starts the trial flow through the manager,
      	    // passing the controller.
      	    if(j > 0)
      	        activity.showDialog(156);
      	    else
      	    {
      	        VnoteManager.getInstance().setMainLocale(VnoteManager.getDefaultMainLocale());
      	        screen.startTrialSubscription(activity, controller);
      	    }
      	}
}
