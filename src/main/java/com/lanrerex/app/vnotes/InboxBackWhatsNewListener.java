package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

/**
 * On Back, clears preference_show_whats_new_voicemail in the default shared preferences and calls
 * clearVttSupported on the VnoteManager singleton. The dialog still handles Back itself.
 */
final class InboxBackWhatsNewListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxBackWhatsNewListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		// The action is not checked, so both the key-down and key-up events run the write and the
		// clear.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			SharedPreferences.Editor sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
			sharedPreferences.putBoolean("preference_show_whats_new_voicemail", false);
			sharedPreferences.commit();
			// Runs after the commit, in the same order as InboxWhatsNewPrefClickListener.
			VnoteManager.getInstance().clearVttSupported();
		}
		return result;
	}
}
