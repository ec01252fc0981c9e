/*
 * Passes arg1 of every message, regardless of its what code, to the manager's onActivityResult2.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class SecondIndexHandler extends Handler {
    final VnoteManager manager;

    SecondIndexHandler(VnoteManager vnoteManager) {
      manager = vnoteManager;
    }

    public final void handleMessage(Message message) {
      manager.onActivityResult2(message.arg1);
    }

  }
