/*
 * Subscribes to the plan checked in a single-choice list dialog. It reads the checked row's title
 * and resolves it to a product id. It then sends the subscribe request, marks the subscription
 * pending, and replaces the choose-subscriptions dialog with a busy dialog.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrerex.app.customui.ChoiceItem;
import com.lanrerex.integration.diagnostics.DebugLog;

final class SubscribeSelectedClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final DialogQueue host;
    final Activity activity;
    SubscribeSelectedClickListener(SubscriptionDialogs d, DialogQueue h, Activity act) {
        owner = d;
        host = h;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // The dialog must be an AlertDialog. If it has no list view, the click does nothing.
        if (((AlertDialog) dialog).getListView() != null) {
            // Validity is read before the state changes below, so it reflects the subscription as
            // it stood before this click.
            boolean isValid = VnoteManager.getCachedVttSubscription().isSubscriptionValid();
            int checkedItem = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            // Every row in the list must be a ChoiceItem, whose title is the name that getIdByName
            // looks up.
            ChoiceItem selectedItem = (ChoiceItem) ((AlertDialog) dialog)
                    .getListView().getItemAtPosition(checkedItem);
            String subscriptionName = selectedItem.getTitle();

            int pid = VnoteManager.getCachedVttSubscription().getIdByName(subscriptionName);
            VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST", pid, null);
            VnoteManager.getCachedVttSubscription().setState(4);
            VnoteManager.getCachedVttSubscription().setPendingState(pid);
            VnoteManager.setVttProvisionPending(4);
            // Busy dialog id is 107 when the subscription was not valid before the click and 109
            // when it was; for example, isValid false gives 107.
            int busyDialogId = !isValid? 107
                    : 109;
            // With a queue, the busy dialog is queued at low priority and the choice dialog
            // dismissed. Otherwise the activity shows it and removes the choice dialog.
            if (host != null) {
                host.showDialogWithPriority(busyDialogId,
                        DialogQueue.lowPriority);
                host.dismissDialog(SubscriptionDialogs.DIALOG_CHOOSE_SUBSCRIPTIONS);
            } else {
                activity.showDialog(busyDialogId);
                activity.removeDialog(SubscriptionDialogs.DIALOG_CHOOSE_SUBSCRIPTIONS);
            }

            DebugLog.logInfo(6, "Subscribing  to " + subscriptionName);

        }
    }
}
