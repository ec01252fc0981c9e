/*
 * On a dialog button press, builds and shows a second dialog that asks for an email address,
 * wiring its OK, Cancel and cancel-by-back handlers plus a text watcher that all share this
 * listener's activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

final class AddEmailDialogListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final Activity activity;

    AddEmailDialogListener(final SubscriptionDialogs subscriptiondialogs, final Activity activity1) {
      owner = subscriptiondialogs;
      activity = activity1;
   }

       public final void onClick(DialogInterface dialoginterface, int i)
       {
          LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService("layout_inflater");
          // The layout is inflated without a parent and attached to the dialog through setView.
          View view = layoutinflater.inflate(R.layout.vnotes_autocopy_email_dialog, null);
          EditText editText = (EditText) view.findViewById(R.id.toEmailEdit);
          AlertDialog alertdialog = (new android.app.AlertDialog.Builder(activity)).setTitle(R.string.preference_autocopy_email_address_title_2).setView(view).setPositiveButton(R.string.dialog_button_ok, new EmailDialogPositiveListener(this, editText)).setNegativeButton(R.string.dialog_button_cancel, new EmailDialogNegativeListener(this)).setOnCancelListener(new EmailDialogCancelListener(this)).create();
          // show must come before getButton, since AlertDialog creates its buttons when first
          // shown; called earlier, getButton would return null.
          alertdialog.show();
          // the OK button stays disabled until a valid address is entered
          alertdialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
          editText.addTextChangedListener(new EmailTextWatcher(this, alertdialog));
          // Moves the cursor to the end of any text the field already holds; skipped when getText
          // is null.
          Editable editable = editText.getText();
          if(editable != null)
             editText.setSelection(editable.length());
       }
}
