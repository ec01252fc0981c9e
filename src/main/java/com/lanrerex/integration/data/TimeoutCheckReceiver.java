/*
 * Responds to the timeout broadcast for an upgrade check by ending the pending check with a result
 * that reports no newer version. All work on the owning manager happens under its lock, so it
 * cannot interleave with other code that holds that same lock.
 */
package com.lanrerex.integration.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeoutCheckReceiver extends BroadcastReceiver {
    final UpgradeManager owner;

    TimeoutCheckReceiver(UpgradeManager upgradeManager) {
        this.owner = upgradeManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        UpgradeInfo info;
        if ("com.sprint.action.TIMEOUT_CHECK".equals(intent.getAction())) {
            synchronized (this.owner.lock) {
                // The check timed out: hand an empty result to the waiting listener
                if (UpgradeManager.currentListener != null) {
                    info = new UpgradeInfo();
                    info.newerAvailable = false;
                    UpgradeManager.upgradeInfo = info;
                    // The check time is stored in whole seconds, e.g. 12345678 ms becomes 12345.
                    UpgradeManager.lastCheckTime = System.currentTimeMillis() / 1000L;
                    UpgradeManager.resetStatus(this.owner);
                    UpgradeManager.clearAlarm();
                    // The listener receives the info before applyInfo and the alarm cancel run;
                    // nothing at all happens when no listener is waiting.
                    UpgradeManager.currentListener.onChunk(info, 3);
                    UpgradeManager.applyInfo(UpgradeManager.upgradeInfo);
                    UpgradeManager.cancelAlarm();
                    this.owner.stopUpgrade(this.owner.callback);
                }
            }
        }
    }
}
