package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ClearConfirmListener implements DialogInterface.OnClickListener {

   final CM_SocialComposeActivity activity;

   ClearConfirmListener(CM_SocialComposeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Dialog 2 is removed before the text is cleared and the controls are reset to the start state.
      activity.removeDialog(2);
      CM_SocialComposeActivity.clearPostText(activity);
      activity.setControlsEnabled(0);
      activity.refreshViews();
      // Starting over asks for the speech again, as a start-over click with no text does.
      activity.startSpeechRecognition(activity.getPromptTitle());
   }
}
