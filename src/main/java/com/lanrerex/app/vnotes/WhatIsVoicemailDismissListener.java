/*
 * Click listener that turns off the what-is-voicemail prompt in the default shared preferences. It
 * then queues dialog 151 at high priority through the inbox alert helper.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * what is voicemail click listener. Stops showing the prompt and queues dialog 151.
 */
final class WhatIsVoicemailDismissListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    WhatIsVoicemailDismissListener(CM_VnoteInbox parent) {
        inbox = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(inbox.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preference_show_what_is_voicemail", false);
        // commit writes synchronously, so the preference is stored before dialog 151 is queued.
        editor.commit();

        // show dialog 151 with high priority
        inbox.mAlertHelper.showDialogWithPriority(151,
                DialogQueueManager.highPriority);
    }
}
