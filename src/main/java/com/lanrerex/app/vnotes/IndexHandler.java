/*
 * Hands arg1 of every message to the manager's onResult, ignoring the message's what code and
 * payload.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class IndexHandler extends Handler {
    final VnoteManager manager;

    IndexHandler(VnoteManager vnoteManager) {
      manager = vnoteManager;
    }

    public final void handleMessage(Message message) {
      manager.onResult(message.arg1);
    }
  }
