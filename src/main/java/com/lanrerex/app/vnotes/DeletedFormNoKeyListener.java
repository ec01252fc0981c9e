/*
 * Key listener that consumes nothing. onKey always returns false, so every key event, back
 * included, goes on to the dialog's own handling.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeletedFormNoKeyListener implements DialogInterface.OnKeyListener {
	
	final CM_DeletedForm form;

	DeletedFormNoKeyListener(CM_DeletedForm aForm) {
		this.form = aForm;
	}

	
	/* --- DialogInterface.OnKeyListener impl --- */
	
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
    	return false;
    }
	
}
