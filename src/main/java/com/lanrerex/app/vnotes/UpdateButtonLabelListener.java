/*
 * Reads the checked ChoiceItem's title from an AlertDialog's list and relabels the positive
 * button. It uses matchLabel when the title equals currentName and otherLabel otherwise. The
 * dialog's selection itself is left unchanged.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrerex.app.customui.ChoiceItem;

final class UpdateButtonLabelListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final String currentName;
    final String matchLabel;
    final String otherLabel;

    UpdateButtonLabelListener(VnoteDialogManager controller, String currentName, String matchLabel, String otherLabel) {
        this.controller = controller;
        this.currentName = currentName;
        this.matchLabel = matchLabel;
        this.otherLabel = otherLabel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        AlertDialog alertDialog = (AlertDialog)dialog;
        // Without a list view or a positive button, nothing changes; the cast still requires an
        // AlertDialog.
        if (alertDialog.getListView() != null && alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            int checkedItem = alertDialog.getListView().getCheckedItemPosition();
            ChoiceItem item = (ChoiceItem)alertDialog.getListView().getItemAtPosition(checkedItem);
            String newPlanName = item.getTitle();
            // Example: with currentName "Basic", checking "Basic" shows matchLabel and checking
            // "Pro" shows otherLabel. An empty title always gives otherLabel.
            boolean isMatch = !TextUtils.isEmpty(newPlanName) && newPlanName.equals(currentName);
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(isMatch ? matchLabel : otherLabel);
        }
    }
}
