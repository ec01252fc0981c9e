/*
 * Routes a neutral-button click to CM_VnoteSavedDeleteForm.finishDeleteDialog for the owner. The
 * same call is made whichever button index arrives.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteFormNeutralListener implements DialogInterface.OnClickListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormNeutralListener(CM_VnoteSavedDeleteForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CM_VnoteSavedDeleteForm.finishDeleteDialog(this.owner);
    }
}
