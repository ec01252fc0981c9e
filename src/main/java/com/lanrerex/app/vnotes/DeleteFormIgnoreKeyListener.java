/*
 * Key listener for a delete-form dialog that returns false for every key and event, so the
 * dialog's own key handling always applies.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeleteFormIgnoreKeyListener implements DialogInterface.OnKeyListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormIgnoreKeyListener(CM_VnoteSavedDeleteForm owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
