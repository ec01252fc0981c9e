/*
 * Key listener that dismisses the inbox dialog through dismissDialogWithDonotshowAgain when the
 * back key is released.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class InboxBackDismissCopyListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor
     */
    InboxBackDismissCopyListener(CM_VnoteInbox parent) {
        inbox = parent;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                inbox.dismissDialogWithDonotshowAgain();
                // Only the release is consumed; the back press and all other keys return false.
                return true;
            }
        }
        return false;
    }

}
