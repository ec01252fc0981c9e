/*
 * Enables the alert dialog's positive button only while the edited text passes
 * InputValidator.isValidEmail. The check runs after every edit, and the other two TextWatcher
 * callbacks do nothing.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import com.lanrerex.util.InputValidator;

final class AlertTextWatcher
    implements TextWatcher
{

    final VnoteDialogManager owner;
    final AlertDialog dialog;

    AlertTextWatcher(VnoteDialogManager vnotedialogmanager, AlertDialog alertdialog)
    {
        owner = vnotedialogmanager;
        dialog = alertdialog;
    }

    public final void afterTextChanged(Editable editable)
    {
        // Deletions run this check too, so clearing or breaking the address disables the button
        // again.
        if(InputValidator.isValidEmail(editable.toString()))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        else
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
