/*
 * Any click on this dialog button starts the owner's move through startMove, whatever button index
 * arrives.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class MoveFormClickListener implements DialogInterface.OnClickListener {
    final CM_VnoteSavedMoveForm owner;

    MoveFormClickListener(CM_VnoteSavedMoveForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.startMove();
    }
}
