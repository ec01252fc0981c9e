/*
 * Turns the release of the search or back key into a cancel request on the move form. Other keys
 * and key-down return false.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MoveFormKeyConfirmListener implements DialogInterface.OnKeyListener {
    final CM_VnoteSavedMoveForm owner;

    MoveFormKeyConfirmListener(CM_VnoteSavedMoveForm owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Release of the search or back key requests cancellation
        if (keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        // Only the flag is set; nothing closes here. Returning true keeps the dialog's default
        // back handling from dismissing it.
        this.owner.cancelRequested = true;
        return true;
    }
}
