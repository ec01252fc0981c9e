package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

/**
 * confirm button click listener for personalize dialog
 */
final class PersonalizeCallListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor for confirm listener for personalize dialog
     * 
     * @param myinbox
     *            your application inbox
     */
    PersonalizeCallListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * confirm press calls voicemail and stops showing the personalize prompt.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // call vm
        String vmNumber = VnoteUtils.getVoicemailNumber();
        // A call is placed only if a voicemail number exists and passes isGlobalPhoneNumber.
        // Either way, the personalize prompt is still turned off below.
        if ((vmNumber != null) && PhoneNumberUtils.isGlobalPhoneNumber(vmNumber)) {
            // ACTION_CALL places the call directly without the dialer UI and requires the
            // CALL_PHONE permission.
            Intent dialerIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vmNumber));
            inbox.startActivity(dialerIntent);
        }
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(inbox.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preference_vnotes_show_personalize", false);
        editor.commit();
    }
}
