/*
 * Enables the dialog's positive button only while the current text passes
 * InputValidator.isValidEmail, re-checking after each edit.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanrerex.util.InputValidator;

final class EnableOnTextListener implements android.text.TextWatcher {
    final CM_VnoteAutoForwardSettingsForm activity;
    final AlertDialog dialog;

    EnableOnTextListener(CM_VnoteAutoForwardSettingsForm form, AlertDialog alertdialog) {
        activity = form;
        dialog = alertdialog;
    }

    /**
     * getButton only returns the button once the dialog has been shown, so this watcher must not
     * fire before show().
     */
    public final void afterTextChanged(Editable s) {
        boolean validEmail = InputValidator.isValidEmail(s.toString());
        if(validEmail)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        else
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Only the final text matters, so the before and during callbacks do nothing.
     */
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
