/*
 * Subscribes the user to the trial plan when the dialog's button is clicked. It looks up the trial
 * plan id, records state 3 and that id on the cached subscription, and shows dialog 116. It then
 * dispatches a subscribe request, marks provisioning pending and removes dialog 130. Each dialog
 * step goes through the DialogQueueManager when one was given, otherwise through the Activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmSubscribeListener
  implements DialogInterface.OnClickListener
{

	final VnoteDialogManager screen;
    final DialogQueueManager controller;
    final Activity activity;

    ConfirmSubscribeListener(VnoteDialogManager screen, DialogQueueManager dialogqueuemanager, Activity activity)
    {
    	super(); 
        this.screen = screen;
        this.controller = dialogqueuemanager;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    	VnoteManager.getCachedVttSubscription();
        // The id is read once and used both for the cached selection and for the dispatched
        // request, so the two always agree.
        int planId = SubscriptionManager.findTrialPlanId();
        // The state 3 set here is the same value later passed to setVttProvisionPending.
        VnoteManager.getCachedVttSubscription().setState(3);
        VnoteManager.getCachedVttSubscription().setSelectedIndex(planId);
        
    	if (controller != null) {
            controller.showDialogWithPriority(116, DialogQueueManager.highPriority);
        } else {
            activity.showDialog(116);
        }

        screen.dismissWaitDialog();
        VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST", planId, null);
        VnoteManager.getInstance();
        VnoteManager.setVttProvisionPending(3);
        if (this.controller != null) {
            this.controller.removeDialog(130);
        } else {
            this.activity.removeDialog(130);
        }
    }
}
