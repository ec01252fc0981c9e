/*
 * Handles the confirming click of dialog 4: it removes that dialog and then finishes the compose
 * activity.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {

   final CM_SocialComposeActivity activity;

   CloseDialogListener(CM_SocialComposeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.removeDialog(4);
      activity.finish();
   }
}
