package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Turns off the "what's new" flag, then opens the message-list tips 205, queued when a queue
 * exists.
 */
final class MessageListShowMeListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final DialogQueue host;
    final Activity activity;

    MessageListShowMeListener(SubscriptionDialogs d, DialogQueue h, Activity act) {
        owner = d;
        host = h;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        VnoteManager.setPreferenceBoolean("preference_show_whats_new_voicemail", false);
        if (host != null)
            host.showDialogWithPriority(SubscriptionDialogs.DIALOG_TIP_MESSAGE_LIST_ADVANCED, DialogQueue.lowPriority);
        else
            activity.showDialog(SubscriptionDialogs.DIALOG_TIP_MESSAGE_LIST_ADVANCED);
    }
}
