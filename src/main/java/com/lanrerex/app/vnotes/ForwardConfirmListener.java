/*
 * Reacts to a confirm click on the text-forward form by showing that form's dialog 4.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ForwardConfirmListener implements DialogInterface.OnClickListener {
	final CM_VnoteTextForwardForm form;

	ForwardConfirmListener(CM_VnoteTextForwardForm paramCM_VnoteTextForwardForm) {
		this.form = paramCM_VnoteTextForwardForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.form.showDialog(4);
	}
}
