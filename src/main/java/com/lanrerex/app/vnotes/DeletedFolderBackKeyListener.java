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
        // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP, so only the back key's release is
        // handled and consumed.
        if(i == 4 && keyevent.getAction() == 1)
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
