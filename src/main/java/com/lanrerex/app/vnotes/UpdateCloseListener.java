/*
 * Closes the update form when the view is clicked.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class UpdateCloseListener implements View.OnClickListener {
	final CM_VnoteUpdateForm form;

	UpdateCloseListener(CM_VnoteUpdateForm paramCM_VnoteUpdateForm) {
		this.form = paramCM_VnoteUpdateForm;
	}

	@Override
	public final void onClick(View paramView) {
		this.form.finish();
	}
}
