/*
 * Treats a released Back key on the move dialog as the end of the move and calls finishMove. Every
 * other key, and Back's key-down, returns false and is left to the dialog.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class InboxMoveBackKeyListener implements DialogInterface.OnKeyListener {
        final CM_VnoteInboxMoveForm form;

        InboxMoveBackKeyListener(CM_VnoteInboxMoveForm form) {
        super();
        this.form = form;
    }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            form.finishMove();
        } else {
            handled = false;
        }
        return handled;
    }
    }
