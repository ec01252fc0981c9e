/*
 * Closes DIALOG_AUTO_FORWARD_ENABLED on a button press, routing the request through the
 * DialogQueue when one was given and otherwise asking the activity to remove it.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog154Listener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final DialogQueue host;
    final Activity activity;
    RemoveDialog154Listener(final SubscriptionDialogs subscriptiondialogs, final DialogQueue dialogqueue, final Activity activity1) {
      owner = subscriptiondialogs;
      host = dialogqueue;
      activity = activity1;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
      // A null host is allowed and falls back to the activity.
      if(host != null)
         host.dismissDialog(SubscriptionDialogs.DIALOG_AUTO_FORWARD_ENABLED);
      else
         activity.removeDialog(SubscriptionDialogs.DIALOG_AUTO_FORWARD_ENABLED);
   }
}
