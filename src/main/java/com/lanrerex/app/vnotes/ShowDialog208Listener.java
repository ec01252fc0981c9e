/*
 * Dismisses the TipDialog on click, then requests DIALOG_TIP_MESSAGE_LIST_PREMIUM, queued at
 * DialogQueue.lowPriority when a queue was supplied or shown straight on the activity when host is
 * null.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.View;

import com.lanrerex.app.customui.TipDialog;

final class ShowDialog208Listener implements View.OnClickListener {
    final SubscriptionDialogs owner;
    final TipDialog dialog;
    final DialogQueue host;
    final Activity activity;
    ShowDialog208Listener(final SubscriptionDialogs subscriptiondialogs,
            final TipDialog tipdialog, final DialogQueue dialogqueue, final Activity activity1) {
      owner = subscriptiondialogs;
      dialog = tipdialog;
      host = dialogqueue;
      activity = activity1;
   }

   public final void onClick(View view)
   {
       // The tip is dismissed directly in both branches; only the follow-up request depends on the
       // queue.
       dialog.dismiss();
      if(host != null)
         host.showDialogWithPriority(SubscriptionDialogs.DIALOG_TIP_MESSAGE_LIST_PREMIUM, DialogQueue.lowPriority);
      else
         activity.showDialog(SubscriptionDialogs.DIALOG_TIP_MESSAGE_LIST_PREMIUM);
   }
}
