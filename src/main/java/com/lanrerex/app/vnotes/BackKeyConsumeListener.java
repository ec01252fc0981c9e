package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * listener for back key which consumes the release event and takes no action.
 */
final class BackKeyConsumeListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor
     */
    BackKeyConsumeListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Swallows only the back release and passes the press on. Dialog cancels on release, so
        // back never closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
