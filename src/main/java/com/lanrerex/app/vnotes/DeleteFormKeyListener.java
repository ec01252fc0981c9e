package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeleteFormKeyListener implements DialogInterface.OnKeyListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormKeyListener(CM_VnoteSavedDeleteForm owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only handle the release of the back key
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Key-down returns false so the dialog keeps its default handling; only the up event
        // cancels the form.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        CM_VnoteSavedDeleteForm.cancelDeleteForm(this.owner);
        return true;
    }
}
