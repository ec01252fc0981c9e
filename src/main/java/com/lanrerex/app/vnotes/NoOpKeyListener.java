package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * key listener that does nothing and never consumes the event.
 */
final class NoOpKeyListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor NoOpKeyListener. Does nothing.
     * 
     * @param myinbox
     *            Your application inbox
     */
    NoOpKeyListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * Returning false lets every key, back included, fall through to the dialog's default
     * handling.
     */
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // no op key listener
        return false;
    }

}
