/*
 * Ends the given activity when any button of the dialog it is attached to is pressed. The pressed
 * button's identity is ignored.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final Activity activity;

    FinishActivityClickListener(VnoteDialogManager controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }

}
