package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

/**
 * what is voicemail back key listener
 */
final class WhatIsVoicemailBackKeyListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param inboxToWrap
     *            owning inbox
     */
    WhatIsVoicemailBackKeyListener(CM_VnoteInbox inboxToWrap) {
        inbox = inboxToWrap;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Not filtered by action, so both the press and the release of back write the preference.
        // Writing false twice leaves the same result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // this allows user to turn off auto-popup of this dialog
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(inbox.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("preference_show_what_is_voicemail", false);
            editor.commit();
        }
        // Returning false leaves the key unconsumed, so the dialog still handles back as usual.
        return false;
    }

}
