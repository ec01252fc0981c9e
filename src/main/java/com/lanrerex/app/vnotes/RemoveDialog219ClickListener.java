/*
 * Discards dialog 219 from the activity on any button press, so the next showDialog(219) builds a
 * new instance.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog219ClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final Activity activity;

    RemoveDialog219ClickListener(VnoteDialogManager controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.removeDialog(219);
    }
}
