/*
 * On click, finishes the owner's delete dialog through CM_VnoteSavedDeleteForm.finishDeleteDialog.
 * The button index is ignored.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteFormPositiveListener implements DialogInterface.OnClickListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormPositiveListener(CM_VnoteSavedDeleteForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CM_VnoteSavedDeleteForm.finishDeleteDialog(this.owner);
    }
}
