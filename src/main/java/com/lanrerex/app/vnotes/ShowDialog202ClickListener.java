/*
 * Button handler that opens the coach-marks tip dialog at low priority through the dialog queue
 * when one was supplied.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowDialog202ClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final DialogQueue host;
    final Activity activity;
    ShowDialog202ClickListener(SubscriptionDialogs d, DialogQueue h, Activity act) {
        owner = d;
        host = h;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // A null queue falls back to the activity's showDialog, bypassing priority ordering.
        if (host != null) {
            host.showDialogWithPriority(SubscriptionDialogs.DIALOG_TIP_OOBE_COACHMARKS,
                    DialogQueue.lowPriority);
        } else {
            activity.showDialog(SubscriptionDialogs.DIALOG_TIP_OOBE_COACHMARKS);
        }
    }
}
