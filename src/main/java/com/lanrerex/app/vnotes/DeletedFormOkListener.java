/*
 * Handles a click by calling startRestore on its CM_DeletedForm. The button index is ignored, so
 * every button it is attached to does the same.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeletedFormOkListener implements DialogInterface.OnClickListener {
	
	final CM_DeletedForm form;

	DeletedFormOkListener(CM_DeletedForm aForm) {
		this.form = aForm;
	}
	
	
	/* --- DialogInterface.OnClickListener impl --- */
	
    @Override
    public final void onClick(final DialogInterface dialog, final int i) {
		form.startRestore();
    }
	
}
