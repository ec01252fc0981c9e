/*
 * On release of the back key, tells the delete form to refresh and removes dialog 7, consuming the
 * event. Any other key, and the key-down, return false so the dialog's default handling still
 * runs.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeleteFormBackKeyListener implements DialogInterface.OnKeyListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormBackKeyListener(CM_VnoteSavedDeleteForm owner) {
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
        this.owner.refreshAfterDelete();
        this.owner.removeDialog(7);
        return true;
    }
}
