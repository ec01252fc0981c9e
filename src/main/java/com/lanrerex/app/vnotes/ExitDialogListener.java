/*
 * Handles the confirming click of dialog 1: it removes that dialog and then finishes the compose
 * activity.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

   final CM_SocialComposeActivity activity;

   ExitDialogListener(CM_SocialComposeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int id) {
      activity.removeDialog(1);
      activity.finish();
   }
}
