package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrerex.app.customui.ChoiceItem;
import com.lanrerex.integration.logging.Logger;

/**
 * Takes the checked plan from the dialog's list and stores its id from findPlanIdByName as the
 * cached subscription's selected index. It then shows dialog 217 and discards dialog 100, through
 * the DialogQueueManager when present or the activity otherwise. Unlike the other subscribe
 * listeners, it neither compares with a current plan nor sets pendingText.
 */
final class SubscribeSelectionClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final DialogQueueManager host;
    final Activity activity;

    SubscribeSelectionClickListener(VnoteDialogManager controller, DialogQueueManager host, Activity activity) {
        this.controller = controller;
        this.host = host;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        AlertDialog alertDialog = (AlertDialog)dialog;
        if (alertDialog.getListView() != null) {
            // An item must be checked and be a ChoiceItem. Its title is the only key used to look
            // up the plan id.
            int checkedItem = alertDialog.getListView().getCheckedItemPosition();
            ChoiceItem item = (ChoiceItem)alertDialog.getListView().getItemAtPosition(checkedItem);
            String planName = item.getTitle();
            VnoteManager.getCachedVttSubscription();
            int planID = SubscriptionManager.findPlanIdByName(planName);
            VnoteManager.getCachedVttSubscription().setSelectedIndex(planID);

            // With a DialogQueueManager host, dialog 217 goes through it at default priority;
            // otherwise the activity handles both dialogs.
            if (host != null) {
                host.showDialogWithPriority(217, DialogQueueManager.defaultPriority);
                host.removeDialog(100);
            } else {
                activity.showDialog(217);
                activity.removeDialog(100);
            }

            Logger.logInfo(6, "Subscribing  to " + planName);

        }
    }
}
