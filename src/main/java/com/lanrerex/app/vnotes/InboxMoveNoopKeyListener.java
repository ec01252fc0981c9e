/*
 * Key handler that consumes nothing: onKey returns false for every event, so each key goes to the
 * dialog's own handling.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class InboxMoveNoopKeyListener implements DialogInterface.OnKeyListener {
        final CM_VnoteInboxMoveForm form;

        InboxMoveNoopKeyListener(CM_VnoteInboxMoveForm form) {
        super();
        this.form = form;
    }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
    }
