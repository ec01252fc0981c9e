/*
 * Click listener that stops the form's playback first. It then calls VnoteUtils.deleteVnoteForDir
 * for selectedItemId with folder value 6, and finally calls onRequestFinished.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedFolderRestoreClickListener
    implements DialogInterface.OnClickListener
{

    final CM_DeletedFolderForm form;

    DeletedFolderRestoreClickListener(CM_DeletedFolderForm form)
    {
        this.form = form;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.stopPlayback();
        VnoteUtils.deleteVnoteForDir(form.getApplicationContext(), form.selectedItemId, 6);
        form.onRequestFinished();
    }
}
