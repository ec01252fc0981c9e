/*
 * On a dialog button press, posts message 1 to the form's handler after 10 ms, shows dialog 6,
 * and, while items remain and the progress dialog is showing, updates its message.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class ProgressRestoreListener implements DialogInterface.OnClickListener {
    final CM_DeletedFolderForm form;
    ProgressRestoreListener(final CM_DeletedFolderForm cm_deletedfolderform) {
      form = cm_deletedfolderform;
   }

       public final void onClick(DialogInterface dialoginterface, int i)
       {
           Message message = Message.obtain();
           message.what = 1;
           form.handler.sendMessageDelayed(message, 10L);
           form.showDialog(6);
           if(form.restoredCount < form.selectedCount && form.progressDialog != null && form.progressDialog.isShowing())
           {
               // Shows the next item's number: with 2 restored out of 5 selected, the message is
               // built from 3 and 5.
               String s = VnoteManager.formatQuantityString(form.getApplicationContext(),
                       R.plurals.dialog_message_multi_restore, form.selectedCount,
                       form.restoredCount + 1, form.selectedCount);
               form.progressDialog.setMessage(s);
           }
       }
}
