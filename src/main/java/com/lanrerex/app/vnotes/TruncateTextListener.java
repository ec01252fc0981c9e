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
      // Keeps the first 139 characters; substring throws if the field holds fewer than 139.
      activity.postMessage(text.substring(0, 139));
   }
}
