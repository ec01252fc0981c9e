/*
 * On confirming a delete, posts message 1 to the form's handler 10 ms later and shows the form's
 * dialog 1. If a progress dialog is already showing and items remain, its text becomes the next
 * item's position out of the total selected.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class DeleteFormConfirmListener
    implements DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
        Message message = Message.obtain();
        message.what = 1;
        // If the handler runs on this thread, the delay means it only receives the message after
        // this click, including showDialog, has returned.
        form.handler.sendMessageDelayed(message, 10L);
        form.showDialog(1);
        // Example: with 5 selected and 2 deleted, the text names item 3 of 5. The first count
        // passed picks the plural form.
        if(form.deleteCount < form.totalSelected && form.progressDialog != null && form.progressDialog.isShowing())
        {
            // show the progress of the multi-select delete in the dialog message
        	String msg = VnoteManager.formatQuantityString(form.getApplicationContext(), R.plurals.dialog_message_multi_delete,
        			form.totalSelected,
                    form.deleteCount + 1, form.totalSelected);
        	form.progressDialog.setMessage(msg);
        }
    }

    DeleteFormConfirmListener(CM_VnoteSavedDeleteForm cm_vnoteSavedDeleteForm)
    {
        form = cm_vnoteSavedDeleteForm;
    }

    CM_VnoteSavedDeleteForm form;
}
