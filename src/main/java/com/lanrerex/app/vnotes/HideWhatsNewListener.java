/*
 * On any button click, stores false for the show-whats-new preference; the button index is
 * ignored.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class HideWhatsNewListener implements DialogInterface.OnClickListener {

	final VnoteDialogManager screen;

	HideWhatsNewListener(VnoteDialogManager screen) {

		super();
		this.screen = screen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		VnoteManager.setPreferenceBoolean("preference_show_whats_new_voicemail", false);
	}
}
