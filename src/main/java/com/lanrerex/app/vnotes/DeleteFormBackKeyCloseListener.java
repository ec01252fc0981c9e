/*
 * Turns a Back key release on the delete form's dialog into a refresh of the form, followed by
 * removal of the form's dialog with id 7.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeleteFormBackKeyCloseListener
    implements DialogInterface.OnKeyListener
{

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        boolean bHandled = false;
        // Only the release is consumed. The press and every other key return false, so they fall
        // through to the dialog's own handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
        	bHandled = true;
            form.refreshAfterDelete();
            form.removeDialog(7);
        } else {
            bHandled = false;
        }
        return bHandled;
    }

    DeleteFormBackKeyCloseListener(CM_VnoteSavedDeleteForm cm_vnoteSavedDeleteForm)
    {
        form = cm_vnoteSavedDeleteForm;
    }

    CM_VnoteSavedDeleteForm form;
}
