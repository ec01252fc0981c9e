/*
 * Generic button handler that removes from the activity whichever managed dialog id it was given
 * at construction.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialogClickListener2 implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final Activity activity;
    final int dialogId;
    RemoveDialogClickListener2(SubscriptionDialogs d, Activity a, int id) {
        owner = d;
        activity = a;
        dialogId = id;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // The id is fixed per instance, so each dialog needs its own listener built with its own
        // id.
        activity.removeDialog(dialogId);
    }
}
