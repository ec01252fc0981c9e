package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * @brief user clicked dismiss button prov alert
 */
final class ProvAlertDismissListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            owning inbox
     */
    ProvAlertDismissListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * dismiss clicked. stops showing the prov alert.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Ignores which: any button using this listener sets preference_vnotes_show_prov_alert to
        // false and commits it synchronously.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(inbox.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // ok don't keep showing
        editor.putBoolean("preference_vnotes_show_prov_alert", false);
        editor.commit();
    }

}
