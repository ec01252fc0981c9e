/*
 * Click listener that runs VnoteUtils.emptyDeletedFolder with the form's application context. It
 * calls onRequestFinished only after that call returns.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedFolderEmptyClickListener
    implements DialogInterface.OnClickListener
{

    final CM_DeletedFolderForm form;

    DeletedFolderEmptyClickListener(CM_DeletedFolderForm form)
    {
        this.form = form;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        VnoteUtils.emptyDeletedFolder(form.getApplicationContext());
        form.onRequestFinished();
    }
}
