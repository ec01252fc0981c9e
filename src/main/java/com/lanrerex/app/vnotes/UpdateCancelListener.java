/*
 * Removes update dialog 1 when the user backs out of it.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnCancelListener {
	final CM_VnoteUpdateForm form;

	UpdateCancelListener(CM_VnoteUpdateForm paramCM_VnoteUpdateForm) {
		this.form = paramCM_VnoteUpdateForm;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface) {
		this.form.removeDialog(1);
	}
}
