/*
 * Handles the confirming click of dialog 123: it removes that dialog, resets the shared Facebook
 * session, starts a new authorization and refreshes the views.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {

   final CM_SocialComposeActivity activity;

   LogoutConfirmListener(CM_SocialComposeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.removeDialog(123);
      SocialShareManager.getInstance2().logoutFacebook(activity);
      activity.refreshViews();
   }
}
