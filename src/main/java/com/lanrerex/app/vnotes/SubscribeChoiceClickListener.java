package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrerex.app.customui.ChoiceItem;
import com.lanrerex.integration.logging.Logger;

/**
 * Acts on the choice list of the dialog being closed. It reads the checked item's title into the
 * controller's pendingText. When that title equals currentName it opens dialog 111. Otherwise it
 * stores the plan id as the cached subscription's selected index and opens dialog 108. Either way
 * it then discards dialog 219.
 */
final class SubscribeChoiceClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final String currentName;
    final DialogQueueManager host;
    final Activity activity;

    SubscribeChoiceClickListener(VnoteDialogManager controller, String currentName, DialogQueueManager host, Activity activity) {
        this.controller = controller;
        this.currentName = currentName;
        this.host = host;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        AlertDialog alertDialog = (AlertDialog)dialog;
        if (alertDialog.getListView() != null) {
            // The list must have a checked item whose adapter entry is a ChoiceItem. Its title is
            // kept on the shared controller in pendingText, where it stays after this dialog
            // closes.
            int checkedItem = alertDialog.getListView().getCheckedItemPosition();
            ChoiceItem item = (ChoiceItem)alertDialog.getListView().getItemAtPosition(checkedItem);
            controller.pendingText = item.getTitle();

            VnoteManager.getCachedVttSubscription();
            // The plan id is looked up before the branch, but only the non-matching branch stores
            // it.
            int planID = SubscriptionManager.findPlanIdByName(controller.pendingText);

            // An empty title never counts as a match, even when currentName is empty too, so it
            // always leads to dialog 108.
            boolean isMatch = !TextUtils.isEmpty(controller.pendingText) && controller.pendingText.equals(currentName);

            if (isMatch) {
                Logger.logInfo(6, "unsubscribing  to " + controller.pendingText);

                // With a DialogQueueManager host, the next dialog goes through it at default priority;
                // otherwise the activity shows it directly.
                if (host != null) {
                    host.showDialogWithPriority(111, DialogQueueManager.defaultPriority);
                    host.removeDialog(219);
                } else {
                    activity.showDialog(111);
                    activity.removeDialog(219);
                }
            } else {
                // Example: with currentName "Basic", picking "Pro" stores the id findPlanIdByName
                // returns for "Pro" as the selected index, then opens dialog 108.
                VnoteManager.getCachedVttSubscription().setSelectedIndex(planID);

                if (host != null) {
                    host.showDialogWithPriority(108, DialogQueueManager.defaultPriority);
                    host.removeDialog(219);
                } else {
                    activity.showDialog(108);
                    activity.removeDialog(219);
                }
            }
        }
    }
}
