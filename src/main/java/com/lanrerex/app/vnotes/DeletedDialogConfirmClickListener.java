/*
 * Click listener that passes a dialog button press to CM_DeletedForm.startRestore. The dialog and
 * the button index are ignored.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedDialogConfirmClickListener
    implements DialogInterface.OnClickListener
{

    final CM_DeletedForm form;

    DeletedDialogConfirmClickListener(CM_DeletedForm form)
    {
        this.form = form;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        form.startRestore();
    }
}
