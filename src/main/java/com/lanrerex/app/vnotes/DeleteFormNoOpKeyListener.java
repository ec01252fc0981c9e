/*
 * Consumes nothing. Returning false for every key lets the dialog handle Back and all other keys
 * in its usual way.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeleteFormNoOpKeyListener
    implements DialogInterface.OnKeyListener
{

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        boolean flag = false;
        return flag;
    }

    DeleteFormNoOpKeyListener(CM_VnoteSavedDeleteForm cm_vnoteSavedDeleteForm)
    {
        form = cm_vnoteSavedDeleteForm;
    }

    CM_VnoteSavedDeleteForm form;
}
