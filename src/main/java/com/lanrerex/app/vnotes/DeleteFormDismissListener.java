/*
 * Dialog click listener that ignores which button fired and calls
 * CM_VnoteSavedDeleteForm.finishDeleteDialog on its owner.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteFormDismissListener implements DialogInterface.OnClickListener {
    final CM_VnoteSavedDeleteForm owner;

    DeleteFormDismissListener(CM_VnoteSavedDeleteForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CM_VnoteSavedDeleteForm.finishDeleteDialog(this.owner);
    }
}
