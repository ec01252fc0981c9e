/*
 * On cancel, resets the unsubscribe-confirmation setting to 0, then closes dialog requestId via
 * the DialogQueue when one exists, else via the activity's removeDialog.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class CancelRemoveDialogListener implements DialogInterface.OnCancelListener {
    final SubscriptionDialogs owner;
    final DialogQueue host;
    /**
     * Must equal the id the dialog was created with.
     */
    final int requestId;
    final Activity activity;
    CancelRemoveDialogListener(final SubscriptionDialogs subscriptiondialogs, final DialogQueue dialogqueue,
            final int i, final Activity activity1) {
      owner = subscriptiondialogs;
      host = dialogqueue;
      requestId = i;
      activity = activity1;
   }

   public final void onCancel(DialogInterface dialoginterface)
   {
       VnoteManager.setVttConfirmUnsub(0);
      if(host != null)
         host.dismissDialog(requestId);
      else
         activity.removeDialog(requestId);
   }
}
