/*
 * Turns comma-separated text typed into the To form's recipient field into recipients. The watcher
 * only acts when the form's number check does not already accept the text.
 */
package com.lanrerex.app.vnotes;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.StringTokenizer;

final class RecipientWatcher implements TextWatcher {
	final CM_VnoteToForm form;

	RecipientWatcher(CM_VnoteToForm paramCM_VnoteToForm) {
		this.form = paramCM_VnoteToForm;
	}

	@Override
	public final void afterTextChanged(Editable paramEditable) {
		String str = paramEditable.toString();
		
		// When the form already accepts the text as a valid number, nothing else here runs,
		// including the send-button update.
		if (!CM_VnoteToForm.addValidNumber(this.form, str)) {
			if ((str.endsWith(", ")) || (str.endsWith(","))) {
				// Everything up to the last comma is split on commas, and tokens keep their
				// spaces. For example, "555, 666," gives the tokens "555" and " 666".
				StringTokenizer localStringTokenizer = new StringTokenizer(str
						.substring(0, str.lastIndexOf(",")), ",");
				while (localStringTokenizer.hasMoreTokens()) {
					String addr = localStringTokenizer.nextToken();
					this.form.addRecipient(addr);
				}
				// Asks the form to refresh, which clears the field through RefreshHandler's
				// message 10.
				this.form.scheduleRefresh();
				this.form.rebuildRecipientViews();
			}
			this.form.updateSendButtonState();
		}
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
