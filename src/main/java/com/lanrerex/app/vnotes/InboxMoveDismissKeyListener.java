/*
 * On Back release it removes the cancel-move dialog first, then calls finishMove and the toast in
 * the same order as InboxMoveCancelListener. Only that key-up is consumed, and any other key or
 * action returns false.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key release on dialog 5 ends the move the same way the cancel
 * button does.
 */
final class InboxMoveDismissKeyListener implements DialogInterface.OnKeyListener {
        final CM_VnoteInboxMoveForm form;

        InboxMoveDismissKeyListener(CM_VnoteInboxMoveForm form) {
        super();
        this.form = form;
    }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            form.removeDialog(CM_VnoteInboxMoveForm.DIALOG_CANCEL_MOVE);
            form.finishMove();
            form.showMovedToSdToast();
        } else {
            handled = false;
        }
        return handled;
    }
    }
