/*
 * When the email dialog is cancelled, removes dialog id 152 from the activity held by the
 * AddEmailDialogListener that created this listener.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class EmailDialogCancelListener implements DialogInterface.OnCancelListener {
    final AddEmailDialogListener owner;
    EmailDialogCancelListener(final AddEmailDialogListener addemaildialoglistener) {
      owner = addemaildialoglistener;
   }

   public final void onCancel(DialogInterface dialoginterface)
   {
      owner.activity.removeDialog(152);
   }
}
