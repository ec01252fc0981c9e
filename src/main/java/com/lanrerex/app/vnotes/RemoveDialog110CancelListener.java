/*
 * Runs when dialog 110 is cancelled, for example with Back. It discards the dialog so the next
 * showDialog(110) rebuilds it through onCreateDialog.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog110CancelListener implements DialogInterface.OnCancelListener {
    final VnoteDialogManager controller;
    final Activity activity;

    RemoveDialog110CancelListener(VnoteDialogManager controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(110);
    }
}
