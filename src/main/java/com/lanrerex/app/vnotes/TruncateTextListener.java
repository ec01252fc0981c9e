/*
 * Handles the confirming click of dialog 5: it removes that dialog and posts the compose field's
 * text, shortened, through the activity.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class TruncateTextListener implements DialogInterface.OnClickListener {
   final CM_SocialComposeActivity activity;

   TruncateTextListener(CM_SocialComposeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.removeDialog(5);
      String text = activity.transcribedEditField.getText().toString();
      // Keeps the first 139 characters; shorter text is posted whole.
      activity.postMessage(text.substring(0, Math.min(139, text.length())));
   }
}
