/*
 * When the dialog is cancelled, removes the activity's choose-subscriptions dialog, so that a
 * later showDialog call for that id builds it afresh instead of reusing the cached one.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityCancelListener
    implements DialogInterface.OnCancelListener
{

    public void onCancel(DialogInterface dialog)
    {
        activity.removeDialog(SubscriptionDialogs.DIALOG_CHOOSE_SUBSCRIPTIONS);
    }

    ActivityCancelListener(SubscriptionDialogs aOwner, Activity aActivity)
    {
        owner=aOwner;
        activity=aActivity;
    }

    SubscriptionDialogs owner;
    Activity activity;
}
