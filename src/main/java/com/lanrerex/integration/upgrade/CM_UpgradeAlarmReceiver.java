/*
 * Handles the broadcast sent after an automatic upgrade is installed, and acts only when the app
 * version really changed. It compares the old version carried in the intent with the running
 * version. When they differ, it marks the client upgraded, records the installed file path as the
 * upgrade status and posts a notification.
 */
package com.lanrerex.integration.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;

public class CM_UpgradeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Constants.
        final String title = context.getString(R.string.notification_title_upgrade);
        final String text = context.getString(R.string.notification_message_upgrade_installed);
        final String filePath = intent.getStringExtra("AUTO_UPDATE_INSTALLED_EXTRA");

        // Variables.
        String oldVersion = intent.getStringExtra("AUTO_UPDATE_APP_OLD_VERSION_EXTRA");
        String currentVersion = CM_App.getVersionString();
        // False when the old-version extra is missing or empty, or when it matches; for example,
        // old "1.2" with current "1.2" does nothing.
        boolean isUpgraded = !TextUtils.isEmpty(oldVersion) && !oldVersion.equals(currentVersion);

        // Check if the app version changed.
        if (isUpgraded) {
            // Mark client as upgraded.
            VnoteManager.getInstance().markClientUpgraded();

            Logger.logDebug(6,
                    "Client upgraded automatic " + VnoteManager.getInstance().isClientUpgradedAutomatic());

            UpgradeManager.getInstance().setStatus(true, filePath);

            // Show notification.
            VnoteManager.getInstance().showNotification(8, filePath, title, text, 0L);
        }
    }
}
