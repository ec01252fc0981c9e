package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * what is voicemail OK click listener
 */
final class WhatIsVoicemailOkListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param inboxToWrap
     *            owning inbox
     */
    WhatIsVoicemailOkListener(CM_VnoteInbox inboxToWrap) {
        inbox = inboxToWrap;
    }

    /**
     * ok button click listener. Sets preferences not to show again.
     */
    public final void onClick(DialogInterface dialog, int which) {

        // this allows user to turn off auto-popup of this dialog
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(inbox.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Same key that the dismiss and back key listeners clear. Unlike the dismiss listener, OK
        // does not queue dialog 151. commit() writes synchronously.
        editor.putBoolean("preference_show_what_is_voicemail", false);
        editor.commit();
    }

}
