/*
 * Confirms an upgrade to the subscription named at construction. It resolves the product id, marks
 * the cached subscription and the manager as pending, sends the subscribe request, and then swaps
 * the upgrade-option dialog for a please-wait dialog.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrerex.integration.diagnostics.DebugLog;

final class SubscribeConfirmClickListener2 implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final String subscriptionName;
    final DialogQueue host;
    final Activity activity;
    SubscribeConfirmClickListener2(SubscriptionDialogs d, String subName, DialogQueue h, Activity act) {
        owner = d;
        subscriptionName = subName;
        host = h;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // getIdByName maps the stored name to the product id. That same id is sent in the request
        // and recorded as pending.
        int pid = VnoteManager.getCachedVttSubscription().getIdByName(subscriptionName);
        // State 4 here and provision-pending 4 below match SubscribeSelectedClickListener, while
        // the free-trial path uses 3.
        VnoteManager.getCachedVttSubscription().setState(4);
        VnoteManager.getCachedVttSubscription().setPendingState(pid);
        VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST", pid, null);
        VnoteManager.setVttProvisionPending(4);

        // With a queue, the upgrade dialog is only dismissed. Without one, it is removed from the
        // activity's cache and rebuilt next time.
        if (host != null) {
            host.showDialogWithPriority(SubscriptionDialogs.DIALOG_PLEASE_WAIT,
                    DialogQueue.lowPriority);
            host.dismissDialog(SubscriptionDialogs.DIALOG_MRC_UPGRADE_OPTION);
        } else {
            activity.showDialog(SubscriptionDialogs.DIALOG_PLEASE_WAIT);
            activity.removeDialog(SubscriptionDialogs.DIALOG_MRC_UPGRADE_OPTION);
        }

        DebugLog.logInfo(6, "Subscribing  to " + subscriptionName);
    }
}
