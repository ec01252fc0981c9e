/*
 * The up button asks for confirmation before leaving the To form.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class UpButtonListener implements View.OnClickListener {
	final CM_VnoteToForm form;

	UpButtonListener(CM_VnoteToForm paramCM_VnoteToForm) {
		this.form = paramCM_VnoteToForm;
	}

	@Override
	public final void onClick(View paramView) {
		this.form.showDialog(CM_VnoteToForm.DIALOG_RECUNSAVED_DISCARD_CONFIRM);
	}
}
