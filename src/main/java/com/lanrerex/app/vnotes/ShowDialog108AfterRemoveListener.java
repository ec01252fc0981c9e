/*
 * On a button press, resets the unsubscribe-confirmation setting to 0, closes dialog dialogId and
 * opens DIALOG_SUBSCRIBE_SINGLE_PLAN, through the DialogQueue at low priority when one exists and
 * directly on the activity otherwise.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowDialog108AfterRemoveListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final DialogQueue host;
    final int dialogId;
    final Activity activity;
    ShowDialog108AfterRemoveListener(final SubscriptionDialogs subscriptiondialogs,
            final DialogQueue dialogqueue, final int i, final Activity activity1) {
      owner = subscriptiondialogs;
      host = dialogqueue;
      dialogId = i;
      activity = activity1;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
       VnoteManager.setVttConfirmUnsub(0);
      // Both branches close the old dialog before asking for the new one.
      if(host != null)
      {
         host.dismissDialog(dialogId);
         host.showDialogWithPriority(SubscriptionDialogs.DIALOG_SUBSCRIBE_SINGLE_PLAN, DialogQueue.lowPriority);
      } else
      {
         activity.removeDialog(dialogId);
         activity.showDialog(SubscriptionDialogs.DIALOG_SUBSCRIBE_SINGLE_PLAN);
      }
   }
}
