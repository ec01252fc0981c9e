/*
 * Handler for declining data consent: it removes the agree/not-agree dialog, stores consent as
 * false, and resets the cached subscription.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DisableClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final Activity activity;
    DisableClickListener(SubscriptionDialogs d, Activity act) {
        owner = d;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // removeDialog drops the activity's cached instance, so the next showDialog builds the
        // dialog anew.
        activity.removeDialog(SubscriptionDialogs.DIALOG_ANALYTICS_AGREE_NOT_AGREE);
        VnoteManager.setDataConsent(false, VnoteManager.getAppContext());
        VnoteManager.getCachedVttSubscription().notifyReset();

    }
}
