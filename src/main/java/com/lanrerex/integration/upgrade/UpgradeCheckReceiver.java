/*
 * Starts a scheduled upgrade check when the upgrade-check alarm action arrives: it logs the event,
 * resets the previous check state through UpgradeManager, then asks the manager to check for an
 * update using the app's VnoteManager instance.
 */
package com.lanrerex.integration.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.integration.logging.Logger;

final class UpgradeCheckReceiver extends BroadcastReceiver {
    final UpgradeManager manager;
	
	UpgradeCheckReceiver(UpgradeManager upgradeManager) {
		manager=upgradeManager;
	}

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.sprint.action.UPGRADE_CHECK".equals(intent.getAction())) {
            Logger.logDebug(23,"Alarm checkForUpgrade");

            UpgradeManager.resetUpgradeCheck();
            manager.checkForUpdate(VnoteManager
                .getInstance(), true,false);
        }
    }
}
