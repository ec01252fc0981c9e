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
		// This acts only on key down in the recipient field, so key up never adds
		// twice.
		if (paramView == this.form.recipientField && paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			switch (paramKeyEvent.getKeyCode()) {
			default:
				break;
			// Enter cuts the text at the last comma, adds it, clears the field, and returns
			// true to consume the key.
			case KeyEvent.KEYCODE_ENTER:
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
