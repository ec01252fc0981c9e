/*
 * Click listener that calls restoreItem with the form's restoreItemId. The field is read when the
 * click happens, not when the listener is built.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedFolderMoveClickListener
    implements DialogInterface.OnClickListener
{

    final CM_DeletedFolderForm form;

    DeletedFolderMoveClickListener(CM_DeletedFolderForm form)
    {
        this.form = form;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.restoreItem(form.restoreItemId);
    }
}
