/*
 * Runs when dialog 219 is cancelled, for example with Back. It discards the dialog so its next
 * show rebuilds it through onCreateDialog.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog219CancelListener implements DialogInterface.OnCancelListener {
    final VnoteDialogManager controller;
    final Activity activity;

    RemoveDialog219CancelListener(VnoteDialogManager controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(219);
    }
}
