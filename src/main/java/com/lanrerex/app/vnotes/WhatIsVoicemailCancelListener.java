/*
 * When the dialog is cancelled, sets the preference_show_what_is_voicemail flag to false, the same
 * write WhatIsVoicemailShowListener makes on its button press.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class WhatIsVoicemailCancelListener implements DialogInterface.OnCancelListener {
    final SubscriptionDialogs owner;
    WhatIsVoicemailCancelListener(final SubscriptionDialogs subscriptiondialogs) {
      owner = subscriptiondialogs;
   }

   public final void onCancel(DialogInterface dialoginterface)
   {
       VnoteManager.setPreferenceBoolean("preference_show_what_is_voicemail",
               false);
   }
}
