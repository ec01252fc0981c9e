/*
 * Closes the To form when the user confirms discarding it.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DiscardListener implements DialogInterface.OnClickListener {
	final CM_VnoteToForm form;

	DiscardListener(CM_VnoteToForm paramCM_VnoteToForm) {
		this.form = paramCM_VnoteToForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.form.finish();
	}
}
