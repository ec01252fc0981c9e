/*
 * Dialog click handler that calls the voicemail number when one exists and passes the global
 * phone-number check, then turns off the personalize preference whatever happened with the call.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

final class CallContactClickListener implements DialogInterface.OnClickListener {
	CallContactClickListener(VnoteDialogManager owner, Activity activity) {
		super();
		this.owner = owner;
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		String number = VnoteUtils.getVoicemailNumber();
		// A null or non-global number skips the call, but the preference below is still cleared.
		if(number != null) {
			if(PhoneNumberUtils.isGlobalPhoneNumber(number)) {
				this.activity.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
			}
		}
		
		VnoteManager.getInstance();
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VnoteManager.getAppContext()).edit();
		editor.putBoolean("preference_vnotes_show_personalize", false);
		// commit writes synchronously, so the flag is stored before onClick returns.
		editor.commit();
	}

	final VnoteDialogManager owner;

	final Activity activity;
}
