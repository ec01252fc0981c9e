/*
 * Discards dialog 100 from the activity on any button press. The next showDialog(100) then builds
 * a fresh dialog through onCreateDialog instead of reusing this one.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog100ClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final Activity activity;

    RemoveDialog100ClickListener(VnoteDialogManager controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.removeDialog(100);
    }
}
