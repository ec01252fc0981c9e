/*
 * Watches the email field and enables the dialog's positive button only while the whole current
 * text passes Validation.isValidEmail; it re-checks after every edit.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanrerex.auth.Validation;

final class EmailTextWatcher implements TextWatcher {
    final AddEmailDialogListener owner;
    final AlertDialog dialog;

    EmailTextWatcher(final AddEmailDialogListener addemaildialoglistener, final AlertDialog alertdialog) {
      owner = addemaildialoglistener;
      dialog = alertdialog;
   }

   public final void afterTextChanged(Editable editable)
   {
          // Checks the full text each time, so deleting one character can turn the button off
          // again.
          boolean flag = Validation.isValidEmail(editable.toString());
          // -1 is the positive button
          if(flag)
             dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
          else
             dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
   }

   /**
    * Required by TextWatcher; validation runs only after the change.
    */
   public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
   {
   }

   public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
   {
   }
}
