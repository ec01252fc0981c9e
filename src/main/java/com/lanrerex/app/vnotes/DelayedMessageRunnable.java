/*
 * Posts an empty message with code 103 to the activity's handler after 50 ms, and does nothing
 * once the handler is null.
 */
package com.lanrerex.app.vnotes;

final class DelayedMessageRunnable implements Runnable {

   final CM_SocialComposeActivity activity;

   DelayedMessageRunnable(CM_SocialComposeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if (activity.handler != null) {
         activity.handler
            .sendEmptyMessageDelayed(103, 50L);
      }

   }
}
