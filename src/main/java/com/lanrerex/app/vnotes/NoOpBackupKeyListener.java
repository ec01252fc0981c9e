package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * @brief return handler. minimal interest.
 */
final class NoOpBackupKeyListener implements DialogInterface.OnKeyListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            your application inbox
     */
    NoOpBackupKeyListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * Never consumes a key, so back and all other keys keep the dialog's default behavior.
     */
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      return false;
    }
}
