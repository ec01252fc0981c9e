/*
 * On a button click, removes dialog 134 from the Activity and then calls the manager's static
 * setAutoForwardEnabled with false.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ResetDialog134FalseListener
    implements DialogInterface.OnClickListener {
    final VnoteDialogManager screen;

    final Activity activity;

    ResetDialog134FalseListener(VnoteDialogManager screen, Activity activity) {
        super();
        this.screen = screen;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // removeDialog discards the cached instance, so a later showDialog(134) builds the dialog
        // fresh.
        activity.removeDialog(134);
        VnoteDialogManager.setAutoForwardEnabled(false);
    }
}
