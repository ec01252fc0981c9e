/*
 * OK-button handler for the email dialog: stores a non-empty address as the archive email with a
 * matching archive mode, then shows dialog id 154.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.widget.EditText;

final class EmailDialogPositiveListener implements DialogInterface.OnClickListener {
    final AddEmailDialogListener owner;
    final EditText emailField;
    EmailDialogPositiveListener(final AddEmailDialogListener addemaildialoglistener,
            final EditText edittext) {
      owner = addemaildialoglistener;
      emailField = edittext;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
          String s = emailField.getEditableText().toString();
          // Empty text saves nothing, but dialog 154 is still shown below.
          if(!s.isEmpty())
          {
             VnoteManager.setArchiveMode(VnoteUtils.getPlanCode(true, true, true));
             VnoteManager.setArchiveEmail(s);
          }
          owner.activity.showDialog(154);
   }
}
