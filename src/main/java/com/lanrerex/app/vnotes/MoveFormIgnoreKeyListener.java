/*
 * Key listener for a move-form dialog that returns false for every key, leaving all key handling
 * to the dialog itself.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MoveFormIgnoreKeyListener implements DialogInterface.OnKeyListener {
    final CM_VnoteSavedMoveForm owner;

    MoveFormIgnoreKeyListener(CM_VnoteSavedMoveForm owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
