/*
 * Button handler that opens the delete-all confirmation dialog, queued at default priority rather
 * than low.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowDialog137ClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final DialogQueue host;
    final Activity activity;
    ShowDialog137ClickListener(SubscriptionDialogs d, DialogQueue h, Activity act) {
        owner = d;
        host = h;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // Without a queue, the activity's showDialog is used directly and no priority applies.
        if (host != null) {
            host.showDialogWithPriority(SubscriptionDialogs.DIALOG_CONFIRM_DELETE_ALL,
                    DialogQueue.defaultPriority);
        } else {
            activity.showDialog(SubscriptionDialogs.DIALOG_CONFIRM_DELETE_ALL);
        }
    }
}
