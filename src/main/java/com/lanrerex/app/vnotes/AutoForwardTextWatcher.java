/*
 * Keeps the auto-forward dialog's positive button enabled only while the typed text passes the
 * email check in Validation, re-checking after every edit.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanrerex.auth.Validation;

final class AutoForwardTextWatcher 
implements TextWatcher {
	
	final CM_VnoteAutoForwardSettingsForm form;
	final AlertDialog dialog;
	
	AutoForwardTextWatcher(CM_VnoteAutoForwardSettingsForm form1, AlertDialog dialog1){
		form=form1;
		dialog=dialog1;
	}
	
	/**
	 * Runs after each change; AlertDialog.getButton returns null until the dialog has been shown,
	 * so edits must not reach this watcher before then.
	 */
	public final void afterTextChanged(Editable s){
		boolean result = Validation.isValidEmail(s.toString());
		if(result ) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}else {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
	}
	
	public final void beforeTextChanged(CharSequence s, int start, int count, int after){	}
	public final void onTextChanged(CharSequence s, int start, int before, int count){}
	
}
