/*
 * Prepares a VnoteManager on an AsyncTask worker thread by registering receivers, creating its
 * notification timer, timer map and listener vectors, applying preference defaults, reading the
 * clock format and reloading shared lines.
 */
package com.lanrerex.app.vnotes;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.lanrerex.build.BuildConfig;
import com.lanrerex.integration.app.CM_App;

import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;

final class InitTask extends AsyncTask {
    final VnoteManager manager;

    InitTask(VnoteManager vnoteManager) {
        // The byte argument only selects the private constructor and is never read.
        this(vnoteManager, (byte) 0);
    }

    private InitTask(VnoteManager vnoteManager, byte ignored) {
        manager = vnoteManager;
    }

    private Void initialize() {
        CM_App.getInstance().registerReceivers();
        // The second argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        manager.notificationTimer = new Timer("NotificationTimerTask", true);
        manager.notificationTimers = new HashMap();
        manager.statusListeners = new Vector();
        manager.subscriptionListeners = new Vector();
        manager.stateListeners = new Vector();
        manager.phoneStateListeners = new Vector();
        VnoteManager.activeName = "voicemail-feedback@vendor.example";
        SharedPreferences sharedpreferences = PreferenceManager
                .getDefaultSharedPreferences(VnoteManager.application);
        // With readAgain false this XML is skipped if defaults were applied before; the
        // notification XMLs below pass true and are read each time, though neither call overwrites
        // values already stored.
        PreferenceManager.setDefaultValues(VnoteManager.application, R.xml.vnote_preferences, false);
        if (!BuildConfig.vvmBuild && !BuildConfig.legacyBuild) {
            PreferenceManager.setDefaultValues(VnoteManager.application,
                    R.xml.vnotes_preferences_notification_settings_vvm, true);
            // Mode 2 is replaced by 1 or 0 from the stored notify flag, which defaults to true; a
            // stored false gives mode 0.
            boolean flag = VnoteManager.getNotificationMode(VnoteManager.application) == 2;
            if (flag) {
                boolean flag1 = sharedpreferences.getBoolean(
                        "preference_voicemail_notify", true);
                VnoteManager.setNotificationMode( VnoteManager.application, flag1 ? 1 : 0);
            }
        } else {
            PreferenceManager.setDefaultValues(VnoteManager.application,
                    R.xml.vnotes_preferences_notification_settings, true);
        }
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The flag is forced to false on each initialization, and commit writes it synchronously.
        editor.putBoolean("preference_vnotes_mwi", false);
        editor.commit();
        manager.pendingRefresh = VnoteManager
                .shouldShowContactPictures(VnoteManager.application);

        SocialShareManager.getInstance2().reinitialize();

        try {
            int time_12_24 = Settings.System.getInt(
                    VnoteManager.application.getContentResolver(), "time_12_24");
            // 12 gives 0 and any other value, such as 24, gives 1; if the setting is missing the
            // exception is swallowed and timeFormat keeps its previous value.
            manager.timeFormat = time_12_24 != 12 ? 1 : 0;
        } catch (Exception exception) {
        }

        manager.reloadSharedLines();
        VnoteUtils.createNoMediaFiles();
        return null;
    }

    protected final Object doInBackground(Object params[]) {
        return initialize();
    }

}
