/*
 * Closes dialog 253 when the Back key reaches it. With a DialogQueueManager it goes through that
 * manager; otherwise through the activity. It then drops pending message 2 from the controller's
 * timeoutHandler.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissDialog253KeyListener implements DialogInterface.OnKeyListener {
    final VnoteDialogManager controller;
    final DialogQueueManager host;
    final Activity activity;

    DismissDialog253KeyListener(VnoteDialogManager controller, DialogQueueManager host, Activity activity) {
        this.controller = controller;
        this.host = host;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both the down and the up event of Back reach this branch and are consumed with true; all
        // other keys return false and get default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (host != null) {
                host.removeDialog(253);
            } else {
                activity.removeDialog(253);
            }
            // Message 2 is the code StartTimeoutOnShowListener posts with a 60000 ms delay, so
            // closing with Back keeps that delayed message from firing; the null check covers a
            // missing handler.
            if (controller.timeoutHandler != null) {
                controller.timeoutHandler.removeMessages(2);
            }

            return true;
        } else {
            return false;
        }
    }
}
