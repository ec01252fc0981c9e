package com.lanrerex.app.vnotes;

import android.view.KeyEvent;
import android.view.View;

final class RecipientKeyListener implements View.OnKeyListener {
	final CM_VnoteToForm form;

	RecipientKeyListener(CM_VnoteToForm paramCM_VnoteToForm) {
		this.form = paramCM_VnoteToForm;
	}

	@Override
	public final boolean onKey(View paramView, int paramInt,
			KeyEvent paramKeyEvent) {
		// This acts only on key down (action 0) in the recipient field, so key up never adds
		// twice.
		if (paramView == this.form.recipientField && paramKeyEvent.getAction() == 0) {
			switch (paramKeyEvent.getKeyCode()) {
			default:
				break;
			// Enter (66) cuts the text at the last comma, adds it, clears the field, and returns
			// true to consume the key.
			case 66:
				String text = this.form.recipientField.getText()
						.toString();
				if ((text.endsWith(",")) || (text.endsWith(", ")))
					text = text.substring(0, text.lastIndexOf(","));
				this.form.addRecipient(text);
				this.form.recipientField.setText("");
				this.form.rebuildRecipientViews();
				return true;
			}
		}

		return false;
	}
}
