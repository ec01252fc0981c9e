/*
 * Dismisses the captured TipDialog, then reads the owner's planType to pick the next dialog: 1
 * opens DIALOG_TRY_VTT, 2 opens DIALOG_SUBSCRIBE_SINGLE_PLAN, and any other value opens nothing.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.View;

import com.lanrerex.app.customui.TipDialog;

final class DismissThenShowOptionsAltListener implements View.OnClickListener {
    final SubscriptionDialogs owner;
    final TipDialog dialog;
    final Activity activity;
    DismissThenShowOptionsAltListener(final SubscriptionDialogs subscriptiondialogs,
            final TipDialog tipdialog, final Activity activity1) {
      owner = subscriptiondialogs;
      dialog = tipdialog;
      activity = activity1;
   }

       public final void onClick(View view)
       {
           // Dismissing first means the tip is gone before the next dialog is requested.
           dialog.dismiss();
          if(owner.planType == 1)
             activity.showDialog(SubscriptionDialogs.DIALOG_TRY_VTT);
          else
          if(owner.planType == 2)
             activity.showDialog(SubscriptionDialogs.DIALOG_SUBSCRIBE_SINGLE_PLAN);
       }
}
