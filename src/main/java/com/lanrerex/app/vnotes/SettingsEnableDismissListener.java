/*
 * Same sequence as SettingsDisableListener but stores data consent as true: continue with
 * startSubscription, remove the agree/not-agree dialog, save consent, then notify capabilities to
 * refresh.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class SettingsEnableDismissListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final Activity activity;
    final DialogQueue host;
    SettingsEnableDismissListener(final SubscriptionDialogs settingsdialogs, final Activity activity1,
            final DialogQueue dialogqueue) {
      owner = settingsdialogs;
      activity = activity1;
      host = dialogqueue;
   }

       public final void onClick(DialogInterface dialogInterface, int which)
       {
           SubscriptionDialogs.startSubscription(owner, activity, host);
           activity.removeDialog(SubscriptionDialogs.DIALOG_ANALYTICS_AGREE_NOT_AGREE);
           VnoteManager.setDataConsent(true, VnoteManager.getAppContext());
           // Refresh is requested only after the new consent value has been stored.
           VnoteManager.getCapabilities().notifyRefresh();
       }
}
