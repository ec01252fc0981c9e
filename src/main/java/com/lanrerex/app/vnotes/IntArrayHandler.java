package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards what == 1 messages to the static VnoteManager.processListUpdate; other codes are
 * ignored.
 */
final class IntArrayHandler extends Handler {

    final VnoteManager manager;

    IntArrayHandler(VnoteManager vnoteManager) {
      manager = vnoteManager;
    }

    public final void handleMessage(Message message) {
      if (message.what == 1) {
        // message.obj must be an int[], or the cast throws.
        VnoteManager.processListUpdate((int[]) message.obj);
      }
    }
  }
