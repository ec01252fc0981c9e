/*
 * Click listener that calls onRestoreFinished and then showRestoreDoneToast on CM_DeletedForm.
 * These are the back-key listener's steps without the dialog removal.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedDialogCancelClickListener
    implements DialogInterface.OnClickListener
{

    final CM_DeletedForm form;

    DeletedDialogCancelClickListener(CM_DeletedForm form)
    {
        this.form = form;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.onRestoreFinished();
        form.showRestoreDoneToast();
    }
}
