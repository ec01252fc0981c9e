package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Clears the unsubscribe-confirm state and closes the confirm dialog, through the queue when
 * there is one.
 */
final class ConfirmOkListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final DialogQueue host;
    final int dialogId;
    final Activity activity;

    ConfirmOkListener(SubscriptionDialogs d, DialogQueue h, int id, Activity act) {
        owner = d;
        host = h;
        dialogId = id;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        VnoteManager.setVttConfirmUnsub(0);
        if (host != null)
            host.dismissDialog(dialogId);
        else
            activity.removeDialog(dialogId);
    }
}
