/*
 * Starts unsubscribing from the current VTT plan. It looks up the plan's id by name, sets the
 * cached subscription's state to 5, dispatches the unsubscribe request and records pending
 * provision state 5. It then swaps the unsubscribe dialog for a please-wait dialog, through the
 * DialogQueue when one was given and otherwise directly on the activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanrerex.integration.diagnostics.DebugLog;

final class UnsubscribeChoiceListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final DialogQueue dialogHost;
    final Activity activity;

    UnsubscribeChoiceListener(SubscriptionDialogs owner, DialogQueue dialogHost, Activity activity) {
        super();
        this.owner = owner;
        this.dialogHost = dialogHost;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String planId = SubscriptionManager.getSubscription().currentPlan.planName;
        VnoteManager.getCachedVttSubscription();
        int id = SubscriptionManager.getIdByName(planId);
        VnoteManager.getCachedVttSubscription().setState(5);
        VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTUNSUBSCRIBEREQUES", id, (Bundle) null);
        VnoteManager.setVttProvisionPending(5);
        DebugLog.logInfo(6, "Displaying dialog DIALOG_UNSUBSCRIBE_CHOICE");
        if (dialogHost != null) {
            // The wait dialog is shown before the unsubscribe dialog goes, so one of the two is
            // always on screen.
            dialogHost.showDialogWithPriority(SubscriptionDialogs.DIALOG_PLEASE_WAIT, DialogQueue.lowPriority);
            dialogHost.dismissDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_VTT);
        } else {
            activity.showDialog(SubscriptionDialogs.DIALOG_PLEASE_WAIT);
            activity.removeDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_VTT);
        }
    }
}
