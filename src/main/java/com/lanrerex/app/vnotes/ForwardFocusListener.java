/*
 * Refreshes the forward form's title when the watched view loses focus.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class ForwardFocusListener implements View.OnFocusChangeListener {
	final CM_VnoteTextForwardForm form;

	ForwardFocusListener(CM_VnoteTextForwardForm paramCM_VnoteTextForwardForm) {
		this.form = paramCM_VnoteTextForwardForm;
	}

	@Override
	public final void onFocusChange(View paramView, boolean paramBoolean) {
		// Gaining focus changes nothing; only losing it triggers the refresh.
		if (!paramBoolean)
			this.form.updateTitle();
	}
}
