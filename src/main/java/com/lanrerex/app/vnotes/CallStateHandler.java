/*
 * Passes the call state carried in arg1 of each message, whatever its what code, to
 * VnoteManager.handleCallState for the owning manager.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class CallStateHandler extends Handler {
    final VnoteManager manager;

    CallStateHandler(VnoteManager vnoteManager) {
      manager = vnoteManager;
    }

    public final void handleMessage(Message message) {
      VnoteManager.handleCallState(manager, message.arg1);
    }
  }
