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
        if (keyCode != 4) {
            return false;
        }
        if (event.getAction() != 1) {
            return false;
        }
        // Unlike the delete form, dialog 7 is removed before refreshing, then the moved-to-inbox
        // toast shows; true consumes the release.
        this.owner.removeDialog(7);
        this.owner.refreshAfterMove();
        this.owner.showMovedToInboxToast();
        return true;
    }
}
