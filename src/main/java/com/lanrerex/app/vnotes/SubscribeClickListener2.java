/*
 * On a button click, subscribes to the plan named at construction. It resolves the name to a plan
 * id, records state 4 and that id on the cached subscription, and dispatches a subscribe request
 * with the id. It then marks provisioning pending with 4, shows dialog 116, removes dialog 131 and
 * logs the plan name.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import com.lanrerex.integration.logging.Logger;

final class SubscribeClickListener2 implements DialogInterface.OnClickListener {
    final VnoteDialogManager screen;
    final String subscriptionName;
    final DialogQueueManager controller;
    final Activity activity;

    SubscribeClickListener2(VnoteDialogManager screen, String s, DialogQueueManager dialogQueueManager, Activity activity) {
        super();
        this.screen = screen;
        this.subscriptionName = s;
        this.controller = dialogQueueManager;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        VnoteManager.getCachedVttSubscription();
        // The button index parameter is overwritten with the plan id, so which button was clicked
        // has no effect.
        n = SubscriptionManager.findPlanIdByName(this.subscriptionName);
        VnoteManager.getCachedVttSubscription().setState(4);
        VnoteManager.getCachedVttSubscription().setSelectedIndex(n);
        VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST", n, null);
        VnoteManager.getInstance();
        VnoteManager.setVttProvisionPending(4);
        // On both paths, 116 is requested before 131 is removed; through the controller, 116 is
        // queued with high priority.
        if (this.controller != null) {
            this.controller.showDialogWithPriority(116, DialogQueueManager.highPriority);
            this.controller.removeDialog(131);
        } else {
            this.activity.showDialog(116);
            this.activity.removeDialog(131);
        }
        Logger.logInfo(6, "Subscribing  to " + this.subscriptionName);
    }
}
