/*
 * View click handler that dismisses the TipDialog it was built with and opens nothing afterwards,
 * unlike the DismissThenShow handlers.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

import com.lanrerex.app.customui.TipDialog;

final class DismissListener implements View.OnClickListener {
    final SubscriptionDialogs owner;
    final TipDialog dialog;
    DismissListener(final SubscriptionDialogs subscriptiondialogs, final TipDialog tipdialog) {
      owner = subscriptiondialogs;
      dialog = tipdialog;
   }

   public final void onClick(View view)
   {
      dialog.dismiss();
   }
}
