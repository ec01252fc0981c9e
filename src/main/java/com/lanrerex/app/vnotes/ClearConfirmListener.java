package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ClearConfirmListener implements DialogInterface.OnClickListener {

   final CM_SocialComposeActivity activity;

   ClearConfirmListener(CM_SocialComposeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Dialog 2 is removed before the draft and session are cleared, and the compose state is
      // reset.
      activity.removeDialog(2);
      CM_SocialComposeActivity.removeDraft(activity);
      CM_SocialComposeActivity.clearSession(activity);
      activity.resetCompose();
      // The changes are applied with the text read after resetCompose, not the text from before
      // the clear.
      CM_SocialComposeActivity.applyChanges(activity, activity.currentText());
   }
}
