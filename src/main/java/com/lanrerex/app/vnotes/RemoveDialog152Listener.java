/*
 * Removes DIALOG_AUTO_FORWARD_REMINDER from the activity's managed dialogs when any button it is
 * attached to is pressed, so the next showDialog recreates it.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog152Listener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final Activity activity;
    RemoveDialog152Listener(final SubscriptionDialogs subscriptiondialogs, final Activity activity1) {
      owner = subscriptiondialogs;
      activity = activity1;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
       activity.removeDialog(SubscriptionDialogs.DIALOG_AUTO_FORWARD_REMINDER);
   }
}
