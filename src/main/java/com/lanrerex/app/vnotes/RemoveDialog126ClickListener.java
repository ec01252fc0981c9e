/*
 * Button handler that removes the SD-card-unavailable dialog from the activity's managed dialogs.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog126ClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final Activity activity;
    RemoveDialog126ClickListener(SubscriptionDialogs d, Activity act) {
        owner = d;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // removeDialog discards the cached instance, so the next showDialog with this id calls
        // onCreateDialog again.
        activity.removeDialog(SubscriptionDialogs.DIALOG_SDCARD_UNAVAILABLE_NOTIFY);
    }
}
