/*
 * Sends a click on any button, whatever its index, to CM_VnoteSavedDeleteForm.finishDeleteDialog
 * for the owning form.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteFormCancelListener implements DialogInterface.OnClickListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormCancelListener(CM_VnoteSavedDeleteForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CM_VnoteSavedDeleteForm.finishDeleteDialog(this.owner);
    }
}
