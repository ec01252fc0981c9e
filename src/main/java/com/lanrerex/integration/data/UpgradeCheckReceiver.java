/*
 * Runs an upgrade check when the upgrade-check alarm broadcast arrives and ignores any other
 * action. The check is marked as started before startCheck is called with the VnoteManager
 * instance.
 */
package com.lanrerex.integration.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.integration.diagnostics.DebugLog;

final class UpgradeCheckReceiver extends BroadcastReceiver {
    final UpgradeManager owner;

    UpgradeCheckReceiver(UpgradeManager upgradeManager) {
        this.owner = upgradeManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.sprint.action.UPGRADE_CHECK".equals(intent.getAction())) {
            DebugLog.logDebug(23, "Alarm checkForUpgrade");
            UpgradeManager.markCheckStarted();
            this.owner.startCheck(VnoteManager.getInstance(), true, false);
        }
    }
}
