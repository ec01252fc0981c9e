package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

/**
 * When Back reaches the dialog, stores preference_show_what_is_voicemail as false in the default
 * shared preferences. The dialog still handles Back as usual.
 */
final class InboxBackPrefWhatIsVoicemailListener implements DialogInterface.OnKeyListener {
	final CM_VnoteInbox inbox;

	InboxBackPrefWhatIsVoicemailListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		// Down and up events both match, so the same false value is written twice.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			SharedPreferences.Editor sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(inbox.getApplicationContext()).edit();
			sharedPreferences.putBoolean("preference_show_what_is_voicemail", false);
			// commit() writes synchronously on the calling thread, so the flag is persisted before
			// onKey returns.
			sharedPreferences.commit();
		}
		return result;
	}
}
