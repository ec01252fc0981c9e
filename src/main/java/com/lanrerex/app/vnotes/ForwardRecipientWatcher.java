/*
 * Watches the forward form's recipient text. Every edit refreshes the send button, and the title
 * is refreshed only when the text ends in a comma.
 */
package com.lanrerex.app.vnotes;

import android.text.Editable;
import android.text.TextWatcher;

final class ForwardRecipientWatcher implements TextWatcher {
	final CM_VnoteTextForwardForm form;

	ForwardRecipientWatcher(CM_VnoteTextForwardForm paramCM_VnoteTextForwardForm) {
		this.form = paramCM_VnoteTextForwardForm;
	}

	@Override
	public final void afterTextChanged(Editable paramEditable) {
		String str = paramEditable.toString();
		this.form.updateSendButton();
		// For example, "555," or "555, " triggers a title refresh, but "555" or "555,6" does not.
		if ((str.endsWith(",")) || (str.endsWith(", ")))
			this.form.updateTitle();
	}

	@Override
	public final void beforeTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}

	@Override
	public final void onTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}
}
