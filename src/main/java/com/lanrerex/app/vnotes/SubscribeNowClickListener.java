/*
 * Starts the free-trial subscription. It takes the free product id, marks the cached subscription
 * pending, shows a please-wait dialog, schedules the owner's timeout, sends the subscribe request,
 * and finally closes the free-trial buy-option dialog.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class SubscribeNowClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final DialogQueue host;
    final Activity activity;
    SubscribeNowClickListener(SubscriptionDialogs d, DialogQueue h, Activity act) {
        owner = d;
        host = h;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        int pid = VnoteManager.getCachedVttSubscription().getFreeProductId();
        // State 3 and provision-pending 3 mark this free-trial path, whereas the paid subscribe
        // paths use 4.
        VnoteManager.getCachedVttSubscription().setState(3);
        VnoteManager.getCachedVttSubscription().setPendingState(pid);
        
        if (host != null) {
            host.showDialogWithPriority(SubscriptionDialogs.DIALOG_PLEASE_WAIT,
                    DialogQueue.lowPriority);
        } else {
            activity.showDialog(SubscriptionDialogs.DIALOG_PLEASE_WAIT);
        }
        
        // The timeout is scheduled after the wait dialog is up and before the request is
        // dispatched.
        owner.scheduleTimeout();
        VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST", pid, null);
        VnoteManager.setVttProvisionPending(3);

        // With a queue, the buy-option dialog is dismissed; otherwise it is removed from the
        // activity's managed cache.
        if (host != null) {
            host.dismissDialog(SubscriptionDialogs.DIALOG_BUY_OPTION_FOR_FREE_TRIAL);
        } else {
            activity.removeDialog(SubscriptionDialogs.DIALOG_BUY_OPTION_FOR_FREE_TRIAL);
        }
    }
}
