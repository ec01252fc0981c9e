/*
 * Lets the Back key close dialog 109 by discarding it from the activity, so the dialog is rebuilt
 * the next time it is shown.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class RemoveDialog109KeyListener implements DialogInterface.OnKeyListener {
    final VnoteDialogManager controller;
    final Activity activity;

    RemoveDialog109KeyListener(VnoteDialogManager controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the up event of Back acts and is consumed. The down event and every other key
        // return false and keep the dialog's default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            activity.removeDialog(109);
            return true;
        } else {
            return false;
        }
    }
}
