/*
 * Cancelling the dialog, for example with the back key, sets preference_show_whats_new_voicemail
 * to false through VnoteManager; no dialog is shown or removed here.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class WhatsNewCancelListener implements DialogInterface.OnCancelListener {
    final SubscriptionDialogs owner;

    WhatsNewCancelListener(final SubscriptionDialogs subscriptiondialogs) {
        owner = subscriptiondialogs;
    }

   public final void onCancel(DialogInterface dialoginterface)
   {
       VnoteManager.setPreferenceBoolean("preference_show_whats_new_voicemail",
               false);
   }
}
