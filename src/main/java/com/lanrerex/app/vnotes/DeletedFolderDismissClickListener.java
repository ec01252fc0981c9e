/*
 * Click listener that calls refreshAfterRestore and then showRestoreResult on
 * CM_DeletedFolderForm. It does not make the back-key listener's removeDialog(10) call.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedFolderDismissClickListener
    implements DialogInterface.OnClickListener
{

    final CM_DeletedFolderForm form;

    DeletedFolderDismissClickListener(CM_DeletedFolderForm form)
    {
        this.form = form;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.refreshAfterRestore();
        form.showRestoreResult();
    }
}
