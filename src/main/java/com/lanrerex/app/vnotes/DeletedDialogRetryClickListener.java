/*
 * Retry handler for CM_DeletedForm. It posts a message with what set to 1 to the form's handler 10
 * ms later, shows dialog 1, and refreshes the progress text while a multi-item restore is still
 * running.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class DeletedDialogRetryClickListener
    implements DialogInterface.OnClickListener
{

    final CM_DeletedForm form;

    DeletedDialogRetryClickListener(CM_DeletedForm form)
    {
        this.form = form;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Message message = Message.obtain();
        message.what = 1;
        form.handler.sendMessageDelayed(message, 10L);
        form.showDialog(1);
        // The progress text is one-based. With restoreCount 2 and totalSelected 5 the message is
        // formatted for item 3 of 5. The text is not updated once every item is done or while the
        // progress dialog is not showing.
        if(form.restoreCount < form.totalSelected && form.progressDialog != null && form.progressDialog.isShowing())
        {
            String s = VnoteManager.formatQuantityString(form.getApplicationContext(), R.plurals.dialog_message_multi_restore, form.totalSelected, form.restoreCount + 1, form.totalSelected);
            form.progressDialog.setMessage(s);
        }
    }
}
