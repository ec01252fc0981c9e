/*
 * For messages with what 0, takes an UpgradeInfo from obj and an int from arg1 and passes both to
 * the manager's onResult; other codes are dropped.
 */
package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

import com.lanrerex.integration.upgrade.UpgradeInfo;

final class ResultHandler extends Handler {
    final VnoteManager manager;

    ResultHandler(VnoteManager vnoteManager) {
      manager = vnoteManager;
    }

    public final void handleMessage(Message message) {
      if (message.what == 0) {
        UpgradeInfo upgradeInfo = (UpgradeInfo) message.obj;
        int phoneVersionCode = message.arg1;
        manager.onResult(upgradeInfo, phoneVersionCode);
      }
    }

  }
