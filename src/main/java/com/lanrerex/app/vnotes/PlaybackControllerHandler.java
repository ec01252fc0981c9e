/*
 * Runs deferred work for a PlaybackController on the looper of the thread that created it: what=1
 * stops the player, what=2 shows dialog 146 unless the activity is finishing, and what=3 turns the
 * screen on when arg1 is 1 and off for any other arg1.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class PlaybackControllerHandler extends Handler {
  final PlaybackController controller;

  PlaybackControllerHandler(final PlaybackController controller) {
    this.controller = controller;
  }

  @Override
  public void handleMessage(final Message msg) {
    switch (msg.what) {
      case 1: {
        // Exit the player
        this.controller.stopPlayer2();
        break;
      }

      case 2: {
        this.controller.showDialogSafely(146);
        break;
      }

      case 3: {
        if (msg.arg1 == 1)
          this.controller.setScreenOn(true);
        else
          this.controller.setScreenOn(false);
        break;
      }

      default:
        break;
    }
  }
}
