package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrerex.app.customui.ChoiceItem;
import com.lanrerex.integration.logging.Logger;

/**
 * Acts only through the activity on the choice list of dialog 110. It stores the checked
 * ChoiceItem's title in controller.pendingText and logs it. It then shows dialog 111 when the
 * title equals currentName, or dialog 108 otherwise, and discards dialog 110. Unlike
 * SubscribeChoiceClickListener, it records no selected plan index.
 */
final class SubscribeClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final String currentName;
    final Activity activity;

    SubscribeClickListener(VnoteDialogManager controller, String currentName, Activity activity) {
        this.controller = controller;
        this.currentName = currentName;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        AlertDialog alertDialog = (AlertDialog)dialog;
        if (alertDialog.getListView() != null) {
            // An item must be checked and its adapter entry must be a ChoiceItem; a list with no
            // checked item gets no special handling here.
            int checkedItem = alertDialog.getListView().getCheckedItemPosition();
            ChoiceItem item = (ChoiceItem)alertDialog.getListView().getItemAtPosition(checkedItem);
            controller.pendingText = item.getTitle();

            // An empty title is never a match, so it leads to dialog 108 even when currentName is
            // also empty.
            boolean isMatch = !TextUtils.isEmpty(controller.pendingText) && controller.pendingText.equals(currentName);

            Logger.logInfo(6, "Subscribing  to " + controller.pendingText);

            if (isMatch) {
                activity.showDialog(111);
                activity.removeDialog(110);
            } else {
                activity.showDialog(108);
                activity.removeDialog(110);
            }
        }
    }
}
