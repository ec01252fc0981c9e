package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeleteKeyBlockListener implements DialogInterface.OnKeyListener {
	
	final CM_VnoteDeleteForm form;
	DeleteKeyBlockListener(CM_VnoteDeleteForm f) {
		form = f;
	}
	
	// consumes every key event while the dialog is shown
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	}
}
