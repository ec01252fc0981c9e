/*
 * On any button, refreshes the move form and then shows the toast saying items went to the inbox.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class MoveFormResetListener implements DialogInterface.OnClickListener {
    final CM_VnoteSavedMoveForm owner;

    MoveFormResetListener(CM_VnoteSavedMoveForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.refreshAfterMove();
        this.owner.showMovedToInboxToast();
    }
}
