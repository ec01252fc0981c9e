/*
 * Key listener for a CM_DeletedFolderForm dialog. On the back-key release it runs
 * refreshAfterRestore and showRestoreResult, then removes dialog 10. These are the dismiss
 * button's two calls plus the removal. It returns false for every other key event.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeletedFolderBackKeyListener
    implements DialogInterface.OnKeyListener
{

    final CM_DeletedFolderForm form;

    DeletedFolderBackKeyListener(CM_DeletedFolderForm form)
    {
        this.form = form;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // Only the back key's release is handled and consumed.
        if(i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
        {
            form.refreshAfterRestore();
            form.showRestoreResult();
            form.removeDialog(10);
            return true;
        } else
        {
            return false;
        }
    }
}
