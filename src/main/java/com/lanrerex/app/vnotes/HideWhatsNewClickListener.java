/*
 * Button handler that stores false in the boolean preference for the voicemail what's-new notice,
 * turning that preference off for later checks.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class HideWhatsNewClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    HideWhatsNewClickListener(SubscriptionDialogs d) {
        owner = d;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        VnoteManager.setPreferenceBoolean("preference_show_whats_new_voicemail", false);
    }
}
