/*
 * Button handler that turns off preference_show_what_is_voicemail and then requests
 * DIALOG_TIP_MESSAGE_LIST_ADVANCED_NO_FIRST_USE, through the DialogQueue at low priority or
 * directly on the activity when host is null.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class WhatIsVoicemailShowListener implements DialogInterface.OnClickListener {
    final SubscriptionDialogs owner;
    final DialogQueue host;
    final Activity activity;
    WhatIsVoicemailShowListener(final SubscriptionDialogs subscriptiondialogs, final DialogQueue dialogqueue, final Activity activity1) {
      owner = subscriptiondialogs;
      host = dialogqueue;
      activity = activity1;
   }

   public final void onClick(DialogInterface dialoginterface, int i)
   {
       // Written before the next dialog is requested, so the flag is already false even if that
       // request fails.
       VnoteManager.setPreferenceBoolean("preference_show_what_is_voicemail",
               false);
      if(host != null)
         host.showDialogWithPriority(SubscriptionDialogs.DIALOG_TIP_MESSAGE_LIST_ADVANCED_NO_FIRST_USE, DialogQueue.lowPriority);
      else
         activity.showDialog(SubscriptionDialogs.DIALOG_TIP_MESSAGE_LIST_ADVANCED_NO_FIRST_USE);
   }
}
