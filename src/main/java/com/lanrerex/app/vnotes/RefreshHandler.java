/*
 * Clears the To form's recipient field when it receives message 10 and ignores every other
 * message.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
	final CM_VnoteToForm form;

	RefreshHandler(CM_VnoteToForm paramCM_VnoteToForm) {
		this.form = paramCM_VnoteToForm;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		default:
			return;
		// Case 10 leaves the switch and reaches the clearing line; every other code returns first.
		case 10:
		}
		this.form.recipientField.setText("");
	}
}
