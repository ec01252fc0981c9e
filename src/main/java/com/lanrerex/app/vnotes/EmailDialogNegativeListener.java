/*
 * Cancel-button handler for the email dialog; it removes dialog id 152 through the creating
 * AddEmailDialogListener's activity, matching what cancelling does.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class EmailDialogNegativeListener implements DialogInterface.OnClickListener {
    final AddEmailDialogListener owner;
    EmailDialogNegativeListener(final AddEmailDialogListener addemaildialoglistener) {
      owner = addemaildialoglistener;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
      owner.activity.removeDialog(152);
   }
}
