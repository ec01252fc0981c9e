/*
 * On release of the back key, removes the move-cancel dialog, refreshes the move form and shows
 * the moved-to-inbox toast, consuming the event. Other keys and key-down pass through.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MoveFormBackKeyListener2 implements DialogInterface.OnKeyListener {
    final CM_VnoteSavedMoveForm owner;

    MoveFormBackKeyListener2(CM_VnoteSavedMoveForm owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only handle the release of the back key
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        this.owner.removeDialog(CM_VnoteSavedMoveForm.IN_BOX_SAVED_MOVE_CANCEL_DIALOG);
        this.owner.refreshAfterMove();
        this.owner.showMovedToInboxToast();
        return true;
    }
}
