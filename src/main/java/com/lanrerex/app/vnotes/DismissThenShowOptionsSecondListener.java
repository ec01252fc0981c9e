/*
 * Closes the given TipDialog on click and, depending on the owner's planType, asks the activity to
 * show a follow-up dialog directly, bypassing any DialogQueue.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.View;

import com.lanrerex.app.customui.TipDialog;

final class DismissThenShowOptionsSecondListener implements View.OnClickListener {
    final SubscriptionDialogs owner;
    final TipDialog dialog;
    final Activity activity;
    DismissThenShowOptionsSecondListener(final SubscriptionDialogs subscriptiondialogs,
            final TipDialog dialog2, final Activity activity1) {
      owner = subscriptiondialogs;
      dialog = dialog2;
      activity = activity1;
   }

   public final void onClick(View view)
   {
      dialog.dismiss();
      // Example: planType 2 shows DIALOG_SUBSCRIBE_SINGLE_PLAN; planType 0 or 3 shows nothing.
      if(owner.planType == 1)
         activity.showDialog(SubscriptionDialogs.DIALOG_TRY_VTT);
      else
      if(owner.planType == 2)
         activity.showDialog(SubscriptionDialogs.DIALOG_SUBSCRIBE_SINGLE_PLAN);
   }
}
