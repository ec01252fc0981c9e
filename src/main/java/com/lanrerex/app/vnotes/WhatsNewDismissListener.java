package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * what's new click listener
 */
final class WhatsNewDismissListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * click listener for what's new dialog. sets preference to stop showing it.
     * 
     * @param newinbox
     *            owning inbox
     */
    WhatsNewDismissListener(CM_VnoteInbox newinbox) {
        inbox = newinbox;
    }

    /**
     * Order: commit the preference, queue dialog 151 at high priority, then call
     * clearVttSupported(). Only this dismiss path queues 151; the OK and back paths skip it.
     */
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(inbox.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preference_show_whats_new_voicemail", false);
        editor.commit();

        // show dialog 151 with high priority
        inbox.mAlertHelper.showDialogWithPriority(151,
                DialogQueueManager.highPriority);
        // reset update required was shown
        VnoteManager.getInstance().clearVttSupported();
    }
}
