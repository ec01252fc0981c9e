/*
 * Dialog button handler that removes the single-plan subscribe dialog, whose id is a constant on
 * SubscriptionDialogs, from the given activity. The owner reference is stored but not read by this
 * class.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialogClickListener implements android.content.DialogInterface.OnClickListener
{
    final Activity activity;
    final SubscriptionDialogs owner;
    
    DismissDialogClickListener(SubscriptionDialogs subscriptiondialogs, Activity activity)
    {
        owner = subscriptiondialogs;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.removeDialog(SubscriptionDialogs.DIALOG_SUBSCRIBE_SINGLE_PLAN);
    }
}
