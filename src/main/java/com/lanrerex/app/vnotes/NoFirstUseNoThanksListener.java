package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Turns off the "what is voicemail" flag when its tip is declined.
 */
final class NoFirstUseNoThanksListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;

    NoFirstUseNoThanksListener(SubscriptionDialogs d) {
        owner = d;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        VnoteManager.setPreferenceBoolean("preference_show_what_is_voicemail", false);
    }
}
