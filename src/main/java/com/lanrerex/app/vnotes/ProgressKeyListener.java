package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the post's progress dialog up on Back: the post's result or its 60 s timeout closes it.
 */
final class ProgressKeyListener implements DialogInterface.OnKeyListener {

   final CM_SocialComposeActivity activity;

   ProgressKeyListener(CM_SocialComposeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      return keyCode == KeyEvent.KEYCODE_BACK;
   }
}
