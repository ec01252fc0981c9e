/*
 * General form of the fixed-id remove listeners. The dialog id is given at construction, and that
 * dialog is discarded from the activity on any button press, so its next show builds it afresh.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialogByIdClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final Activity activity;
    final int dialogId ;

    RemoveDialogByIdClickListener(VnoteDialogManager controller, Activity activity, int dialogId) {
        this.controller = controller;
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.removeDialog(dialogId);
    }
}
