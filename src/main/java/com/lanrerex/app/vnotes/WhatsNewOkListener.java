package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * what's new click listener
 */
final class WhatsNewOkListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * click listener for what's new dialog. sets preference to stop showing it.
     * 
     * @param newinbox
     *            owning inbox
     */
    WhatsNewOkListener(CM_VnoteInbox newinbox) {
        inbox = newinbox;
    }

    /**
     * handle click event to ok
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Same steps as the dismiss listener without dialog 151: turn off the what's-new prompt,
        // then call clearVttSupported() on the VnoteManager singleton.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(inbox.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preference_show_whats_new_voicemail", false);
        editor.commit();
        // reset update required was shown
        VnoteManager.getInstance().clearVttSupported();
    }
}
