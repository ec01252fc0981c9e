package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * @brief return handler. minimal interest.
 */
final class MoveFormNoOpKeyListener implements DialogInterface.OnKeyListener {
    final CM_VnoteInboxMoveForm form;

    /**
     * constructor
     *
     * @param myform
     *            move form activity
     */
    MoveFormNoOpKeyListener(CM_VnoteInboxMoveForm myform) {
        form = myform;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Never consumes a key, so back reaches the dialog's default handling.
        return false;
    }

}
