/*
 * Records data consent as true, after removing DIALOG_ANALYTICS_AGREE_NOT_AGREE, and asks
 * capabilities to refresh; unlike SettingsEnableDismissListener it does not call
 * startSubscription.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class SettingsEnableListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final Activity activity;
    SettingsEnableListener(final SubscriptionDialogs subscriptiondialogs, final Activity activity1) {
      owner = subscriptiondialogs;
      activity = activity1;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
      activity.removeDialog(SubscriptionDialogs.DIALOG_ANALYTICS_AGREE_NOT_AGREE);
      // Uses the application context from VnoteManager, not the activity.
      VnoteManager.setDataConsent(true, VnoteManager.getAppContext());
      VnoteManager.getCapabilities().notifyRefresh();
   }
}
