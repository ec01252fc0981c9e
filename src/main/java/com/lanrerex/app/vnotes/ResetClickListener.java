/*
 * Button handler for the SD-card-missing verification dialog. It removes that dialog first, then
 * asks the manager to dismiss its saved dialogs.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final Activity activity;
    ResetClickListener(SubscriptionDialogs d, Activity a) {
        owner = d;
        activity = a;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.removeDialog(SubscriptionDialogs.DIALOG_SDCARD_MISSING_VERIFY);
        VnoteManager.dismissSavedDialogs();
    }
}
