/*
 * Routes a negative-button click to CM_VnoteSavedDeleteForm.finishDeleteDialog. The which index is
 * not checked, so any button ends the same way.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteFormNegativeListener implements DialogInterface.OnClickListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormNegativeListener(CM_VnoteSavedDeleteForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CM_VnoteSavedDeleteForm.finishDeleteDialog(this.owner);
    }
}
