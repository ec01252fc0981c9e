/*
 * Button handler that continues to startSubscription, removes DIALOG_ANALYTICS_AGREE_NOT_AGREE,
 * records data consent as false and asks the capabilities object to refresh.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class SettingsDisableListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final Activity activity;
    final DialogQueue host;
    SettingsDisableListener(final SubscriptionDialogs subscriptiondialogs, final Activity activity1,
            final DialogQueue dialogqueue) {
      owner = subscriptiondialogs;
      activity = activity1;
      host = dialogqueue;
   }

       public final void onClick(DialogInterface dialoginterface, int i)
       {
           // startSubscription runs before the dialog is removed; SettingsEnableDismissListener
           // keeps the same order with consent true.
           SubscriptionDialogs.startSubscription(owner, activity, host);
           activity.removeDialog(SubscriptionDialogs.DIALOG_ANALYTICS_AGREE_NOT_AGREE);
           VnoteManager.setDataConsent(false, VnoteManager.getAppContext());
           VnoteManager.getCapabilities().notifyRefresh();
       }
}
