package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** @brief Finishes the inbox when the back key is pressed on the dialog */
final class InboxBackKeyListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param parent
     *            owning inbox
     */
    InboxBackKeyListener(CM_VnoteInbox parent) {
        inbox = parent;
    }

    /**
     * Finishes the inbox on any back key event, press or release, and returns false so the dialog
     * still handles the key.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            inbox.finish();
        }
        return false;
    }
}
