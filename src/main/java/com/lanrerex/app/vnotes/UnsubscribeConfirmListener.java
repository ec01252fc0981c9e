/*
 * Confirms an unsubscribe. It reads the current plan's code and name and sends the unsubscribe
 * request with that code and the name under "planame". It sets the cached subscription state and
 * VnoteManager's pending mode to 14. It then replaces dialog 111 with dialog 116 and starts the
 * controller's timeout.
 */
package com.lanrerex.app.vnotes;

import com.lanrerex.vtt.VttPlan;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

final class UnsubscribeConfirmListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final Activity activity;
    final DialogQueueManager host;

    UnsubscribeConfirmListener(VnoteDialogManager controller, Activity activity, DialogQueueManager host) {
        this.controller = controller;
        this.activity = activity;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        VttPlan currentPlan = SubscriptionManager.getSubscription().currentPlan;

        // Without a current plan, the request goes out with id -1 and the name
        // SubscriptionManager.getPlanName returns for -1, with "" passed as its second argument.
        int planId = -1;
        String planName = "";

        if (currentPlan != null) {
            planId = currentPlan.planCode;
        }

        if (currentPlan != null) {
            planName = currentPlan.getName();
        } else {
            VnoteManager.getCachedVttSubscription();
            planName = SubscriptionManager.getPlanName(planId, planName);
        }

        Bundle bundle = new Bundle();
        bundle.putString("planame", planName);

        VnoteManager.getCachedVttSubscription().setState(14);
        VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTUNSUBSCRIBEREQUES", planId, bundle);
        // Pending mode 14 matches the state set just above.
        VnoteManager.getInstance().setVttProvisionPending(14);

        activity.removeDialog(111);

        // Dialog 116 is the one DismissDialog116KeyListener closes on Back, also dropping
        // timeoutHandler message 1.
        if (host != null) {
            host.showDialogWithPriority(116, DialogQueueManager.defaultPriority);
        } else {
            activity.showDialog(116);
        }

        controller.startTimeout();
    }
}
