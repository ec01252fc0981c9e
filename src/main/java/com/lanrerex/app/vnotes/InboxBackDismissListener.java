package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** @brief Back key release dismisses the dialog with the "do not show again" handling */
final class InboxBackDismissListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor
     */
    InboxBackDismissListener(CM_VnoteInbox parent) {
        inbox = parent;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the back release triggers the dismissal. Returning true consumes it, so the
            // dialog does not also cancel itself.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                inbox.dismissDialogWithDonotshowAgain();
                return true;
            }
        }
        return false;
    }

}
