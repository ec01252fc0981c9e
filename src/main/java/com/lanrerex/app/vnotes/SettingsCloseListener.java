/*
 * Closes the settings form when the view is clicked.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class SettingsCloseListener implements View.OnClickListener {
	final CM_VnoteSettingsForm form;

	SettingsCloseListener(CM_VnoteSettingsForm paramCM_VnoteSettingsForm) {
		this.form = paramCM_VnoteSettingsForm;
	}

	@Override
	public final void onClick(View paramView) {
		this.form.finish();
	}
}
