package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Removes the single-plan dialog 108 when it is cancelled.
 */
final class SinglePlanDismissListener implements DialogInterface.OnCancelListener {
    final SubscriptionDialogs owner;
    final Activity activity;

    SinglePlanDismissListener(SubscriptionDialogs d, Activity act) {
        owner = d;
        activity = act;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(SubscriptionDialogs.DIALOG_SUBSCRIBE_SINGLE_PLAN);
    }
}
