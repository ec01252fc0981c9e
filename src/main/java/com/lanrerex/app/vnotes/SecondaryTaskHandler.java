/*
 * Runs VnoteManager.runBatchDelete for the owning manager when a message with what 2 arrives; all
 * other codes are ignored.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class SecondaryTaskHandler extends Handler {
    final VnoteManager manager;

    SecondaryTaskHandler(VnoteManager vnoteManager) {
      manager = vnoteManager;
    }

    public final void handleMessage(Message message) {
      if (message.what == 2) {
        VnoteManager.runBatchDelete(manager);
      }
    }
  }
