package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

/**
 * what's new back key listener
 */
final class WhatsNewBackKeyListener implements DialogInterface.OnKeyListener {

    final CM_VnoteInbox inbox;

    /**
     * backkey listener for what's new dialog. sets preference to stop showing it.
     * 
     * @param newinbox
     *            owning inbox
     */
    WhatsNewBackKeyListener(CM_VnoteInbox newinbox) {
        inbox = newinbox;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Not filtered by action, so both the back press and the release write the preference and
        // call clearVttSupported().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(inbox.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("preference_show_whats_new_voicemail", false);
            editor.commit();
            // reset update required was shown
            VnoteManager.getInstance().clearVttSupported();
        }
        // Returns false so the dialog still processes the back key.
        return false;
    }
}
