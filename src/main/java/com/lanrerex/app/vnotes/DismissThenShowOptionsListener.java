/*
 * Click handler for a TipDialog button that closes the tip and chains to a follow-up dialog chosen
 * by owner.planType.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.View;

import com.lanrerex.app.customui.TipDialog;

final class DismissThenShowOptionsListener implements View.OnClickListener {
    final SubscriptionDialogs owner;
    final TipDialog dialog;
    final Activity activity;
    DismissThenShowOptionsListener(final SubscriptionDialogs subscriptiondialogs,
            final TipDialog tipdialog, final Activity activity1) {
      owner = subscriptiondialogs;
      dialog = tipdialog;
      activity = activity1;
   }

   public final void onClick(View view)
   {
       dialog.dismiss();
      // planType 1 leads to DIALOG_TRY_VTT and 2 to DIALOG_SUBSCRIBE_SINGLE_PLAN; for any other
      // value the tip just closes.
      if(owner.planType == 1)
         activity.showDialog(SubscriptionDialogs.DIALOG_TRY_VTT);
      else
      if(owner.planType == 2)
         activity.showDialog(SubscriptionDialogs.DIALOG_SUBSCRIBE_SINGLE_PLAN);
   }
}
