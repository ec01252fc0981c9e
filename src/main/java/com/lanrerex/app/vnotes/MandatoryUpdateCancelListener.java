/*
 * Removes forced-update dialog 6 when the user backs out of it.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class MandatoryUpdateCancelListener implements DialogInterface.OnCancelListener {
	final CM_VnoteUpdateForm form;

	MandatoryUpdateCancelListener(CM_VnoteUpdateForm paramCM_VnoteUpdateForm) {
		this.form = paramCM_VnoteUpdateForm;
	}

	@Override
	public final void onCancel(DialogInterface paramDialogInterface) {
		this.form.removeDialog(6);
	}
}
