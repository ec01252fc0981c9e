/*
 * Installs the downloaded APK off the main thread with a package installer built on the app
 * context. Before installing, it sets the installed alarm and clears the manager's in-progress
 * flag. If the install throws, it sets the failure flag and cancels the installed alarm. When
 * feature 1 is enabled, it also logs the failure to analytics with the session ID and the current
 * app version.
 */
package com.lanrerex.integration.upgrade;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.FeatureFlags;
import com.dallenia.DM.silentInstall.PackageInstaller;
import com.dallenia.analytics.AnalyticsManager;

final class UpgradeInstallTask extends AsyncTask<Integer, Integer, Void> {
    final UpgradeHandler handler;

    UpgradeInstallTask(UpgradeHandler uh, Uri uri) {

        super();

        handler = uh;
        this.uri = uri;
    }

    final Uri uri;

    @Override
    protected final Void doInBackground(Integer... args) {

        UpgradeManager.setInstalledAlarm();
        handler.manager.clearInProgress();
        try {

            Context ctx = VnoteManager.getInstance().getAppContext();

            PackageInstaller pm = new PackageInstaller(
                ctx);

            pm.install(uri);
        } catch (Exception e) {
            UpgradeManager.setAutoUpdateFailed(true);
            UpgradeManager.cancelInstalledAlarm();
            Logger.logInfo(23,
                "unable to upgrade");
              
              if (FeatureFlags.getInstance().isFeatureEnabled(1)) {
                  long session = AnalyticsManager.getSessionId();
                  String curver = VnoteManager.getInstance().getApplicationVersion();
                  AnalyticsManager.logUpgrade(session, "upgrade failed", curver);
              }
            e.printStackTrace();
        }
        return null;
    }

}
