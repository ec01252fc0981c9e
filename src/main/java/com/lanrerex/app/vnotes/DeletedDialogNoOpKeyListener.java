/*
 * Key listener that returns false for every key event, so its dialog keeps the default key
 * handling, the back key included.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeletedDialogNoOpKeyListener
    implements DialogInterface.OnKeyListener
{

    final CM_DeletedForm form;

    DeletedDialogNoOpKeyListener(CM_DeletedForm form)
    {
        this.form = form;
    }

    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        return false;
    }
}
