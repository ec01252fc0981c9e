/*
 * Key listener for a CM_DeletedForm dialog. On the back-key release it runs three steps in order:
 * onRestoreFinished, showRestoreDoneToast, then removal of dialog 5. It returns false for every
 * other key event.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeletedDialogBackKeyListener
    implements DialogInterface.OnKeyListener
{

    final CM_DeletedForm form;

    DeletedDialogBackKeyListener(CM_DeletedForm form)
    {
        this.form = form;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // Only the back key's release is consumed: state reset, selection
        // cleared, dialog 5 removed.
        if(i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
        {
            form.onRestoreFinished();
            form.showRestoreDoneToast();
            form.removeDialog(5);
            // Returning true keeps the dialog's default back handling from also running.
            return true;
        } else
        {
            return false;
        }
    }
}
