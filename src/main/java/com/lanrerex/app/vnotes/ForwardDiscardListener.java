/*
 * Closes the text-forward form when the user chooses to discard it.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ForwardDiscardListener implements DialogInterface.OnClickListener {
	final CM_VnoteTextForwardForm form;

	ForwardDiscardListener(CM_VnoteTextForwardForm paramCM_VnoteTextForwardForm) {
		this.form = paramCM_VnoteTextForwardForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.form.finish();
	}
}
