/*
 * Handles the upgrade timeout alarm by ending a still-pending upgrade check as one with no
 * upgrade, all under the manager's lock. It publishes an UpgradeInfo marked unavailable, records
 * the check time in seconds, clears the pending and lock state, notifies the waiting callback,
 * reports the info and finishes the upgrade flow.
 */
package com.lanrerex.integration.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeoutReceiver extends BroadcastReceiver {
    final UpgradeManager manager;

    TimeoutReceiver(UpgradeManager upgradeManager){
        manager=upgradeManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.sprint.action.TIMEOUT_CHECK".equals(intent.getAction())) {
            synchronized (manager.lock) {
                // A null callback means no check is waiting, so an alarm that fires late does
                // nothing.
                if (UpgradeManager.upgradeCallback != null) {

                    UpgradeInfo info = new UpgradeInfo();
                    info.upgradeAvailable = false;

                    UpgradeManager.upgradeInfo = info;
                    UpgradeManager.lastCheckTime = System
                        .currentTimeMillis() / 1000;
                   manager.markTimedOut();
                    UpgradeManager.clearPendingState();
                    // 3: the check timed out
                    UpgradeManager.upgradeCallback.onResult(
                            info,
                            3);
                    UpgradeManager.reportUpgradeInfo(UpgradeManager.upgradeInfo);
                    UpgradeManager.releaseUpgradeLock();
                    manager
                            .finishUpgrade(manager.resultListener);
                }
            }
        }
    }
}
