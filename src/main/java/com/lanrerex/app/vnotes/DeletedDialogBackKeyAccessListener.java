/*
 * Key listener for a CM_DeletedForm dialog that passes the back-key release to the form's static
 * handleBackKey and consumes it.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeletedDialogBackKeyAccessListener
    implements DialogInterface.OnKeyListener
{

    final CM_DeletedForm form;

    DeletedDialogBackKeyAccessListener(CM_DeletedForm form)
    {
        this.form = form;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // 4 and 1 are the platform values of KEYCODE_BACK and ACTION_UP. Key-down and every other
        // key return false, so the dialog handles them normally.
        if(i == 4 && keyevent.getAction() == 1)
        {
            CM_DeletedForm.handleBackKey(form);
            return true;
        } else
        {
            return false;
        }
    }
}
