/*
 * Key handler for DIALOG_ANALYTICS_AGREE_NOT_AGREE: on back release it removes that dialog and
 * moves on to startSubscription, consuming the event; every other key is passed on.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class RemoveDialogKeyListener implements DialogInterface.OnKeyListener {
    final SubscriptionDialogs owner;
    final Activity activity;
    final DialogQueue host;
    RemoveDialogKeyListener(final SubscriptionDialogs subscriptiondialogs, final Activity activity1,
            final DialogQueue dialogqueue) {
      owner = subscriptiondialogs;
      activity = activity1;
      host = dialogqueue;
   }

   public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
   {
       // back key released
       if(i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
       {
           // Unlike the button handlers, this path saves no data-consent value before continuing.
           activity.removeDialog(SubscriptionDialogs.DIALOG_ANALYTICS_AGREE_NOT_AGREE);
           SubscriptionDialogs.startSubscription(owner, activity, host);
           return true;
       } else
       {
           return false;
       }
   }
}
