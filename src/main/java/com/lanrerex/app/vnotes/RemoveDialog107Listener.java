/*
 * Dialog button handler that removes DIALOG_SUBSCRIBING_GENERIC_CONFIRM from the activity, so the
 * Activity drops its cached instance and a later showDialog rebuilds it.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog107Listener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final Activity activity;
    RemoveDialog107Listener(final SubscriptionDialogs subscriptiondialogs, final Activity activity1) {
      owner = subscriptiondialogs;
      activity = activity1;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
      activity.removeDialog(SubscriptionDialogs.DIALOG_SUBSCRIBING_GENERIC_CONFIRM);
   }
}
