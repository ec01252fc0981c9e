/*
 * Click listener that starts the permanent delete through CM_DeletedFolderForm's static
 * startPermanentDelete. The dialog and the button index are not used.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedFolderAccessClickListener
    implements DialogInterface.OnClickListener
{

    final CM_DeletedFolderForm form;

    DeletedFolderAccessClickListener(CM_DeletedFolderForm form)
    {
        this.form = form;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        CM_DeletedFolderForm.startPermanentDelete(form);
    }
}
