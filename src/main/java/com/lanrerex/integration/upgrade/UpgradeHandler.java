/*
 * Runs an upgrade in two fetch stages driven by the fetcher's callbacks. checkForUpgrade starts a
 * fetch of the upgrade JSON. When onFinished sees that fetch complete, it fetches the upgrade URL
 * parsed from the JSON, saves the result as an APK and checks it against the running app's signing
 * certificates and package name. It then hands the APK to UpgradeInstallTask or reports to the
 * caller. onReady starts the current fetcher and arms the manager's timeout alarm for the JSON
 * stage only, and that alarm is cancelled when the stage ends. The cancel and completion paths
 * change the shared downloader, callback, cancelled and manager.autoUpdating state under
 * manager.lock.
 */
package com.lanrerex.integration.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.integration.logging.Logger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class UpgradeHandler implements Cancelable, FetchListener {
    private UpgradeFetcher downloader = null;
    private ActivityResultHandler callback = null;
    /**
     * Set by cancel2 while a fetch is running; onFinished consumes it and calls cancel instead of
     * reporting a result.
     */
    private boolean cancelled = false;
    private int state = 0; // 0:json 1:url
    private String upgradeUrl = null;
    final UpgradeManager manager;

    protected UpgradeHandler(UpgradeManager upgradeManager) {
        manager = upgradeManager;
    }

    /**
     * Returns true only when the archive at the APK path shares at least one signature with the
     * installed app and has the same package name. For example, with installed signatures {A} and
     * downloaded {B, A}, A is found and the result is the package-name comparison. Missing package
     * info, null signature arrays or any exception give false.
     */
    private static boolean verifyApk() {
        boolean isVerified = false;
        try {
            VnoteManager.getInstance();
            Context ctx = VnoteManager.getAppContext();

            /*
             * Verify that the certificate that signed the downloaded package installation is exactly the same as the
             * one for the current Vnotes app.
             */
            PackageInfo downloadPkgInfo = ctx.getPackageManager().getPackageArchiveInfo(
                    UpgradeManager.getApkPath(), PackageManager.GET_SIGNATURES);

            PackageInfo currentPkgInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);

            // get the certificates
            if ((downloadPkgInfo != null) && (currentPkgInfo != null)) {

                Signature[] currentSigs = currentPkgInfo.signatures;
                Signature[] downloadPkgSigs = downloadPkgInfo.signatures;

                if (currentSigs != null && downloadPkgSigs != null) {
                    // turn the current package's certs into a set for easy searching.
                    Set<Signature> currentSigSet = new HashSet<Signature>();
                    for (int i = 0; i < currentSigs.length; i++) {
                        currentSigSet.add(currentSigs[i]);
                    }
                    // if any of the downloaded package's certs are in the set, the package names decide.
                    for (Signature downloadSig : downloadPkgSigs) {
                        if (currentSigSet.contains(downloadSig)) {

                            isVerified = currentPkgInfo.packageName.equals(downloadPkgInfo.packageName);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(23,
                        "Exception in VerifyApk " + e.getMessage());
        }
        
        return isVerified;
    }

    /**
     * If an automatic update is already running, it reports 1 to the given handler and returns 1.
     * If a fetcher already exists, it returns 1 without starting anything. Otherwise it stores the
     * handler, sets state 0, raises autoUpdating and returns the fetcher's requestFetch result;
     * onReady is where the fetcher is started.
     */
    public final int checkForUpgrade(ActivityResultHandler upgradeCallback) {

        if (manager.autoUpdating) {
            upgradeCallback.onActivityResult2(1);
            return 1;
        }
        callback = upgradeCallback;
        cancelled = false;
        if (downloader == null) {
            state = 0;
            manager.autoUpdating = true;
            String url = UpgradeManager.getUpgradeJsonUrl();
            Logger.logInfo(23,
                "json url: " + url);
            downloader = new UpgradeFetcher(url, this);
            return downloader.requestFetch();
        }
        return 1;
    }

    /**
     * Always returns 0. With a fetch running, the handler is passed to the fetcher through
     * setCancelable and the reference is dropped, so onFinished later finds cancelled set; with no
     * fetch, cancel runs at once.
     */
    public final int cancel2() {
        synchronized (manager.lock) {
            callback = null;
            manager.autoUpdating = false;

            cancelled = true;
            if (downloader != null) {
                downloader.setCancelable(this);
                downloader = null;
            } else {
                cancel();
            }
        }
        return 0;
    }

    @Override
    public final void cancel() {
    	if (manager.resultListener != null) {
    		manager.resultListener.onResult(4);
    		manager.resultListener = null;
    	}
    }

    @Override
    public final void onFinished(ResponseStream stream, int status) {
        switch (state) {
        case 0: // fetched json
            if (stream != null) {
                try {
                    String json = stream.readString();
                    upgradeUrl = UpgradeManager.parseUrlFromJson(json);
                } catch (Exception e) {
                    // the previous url is kept
                }
            }

            synchronized (manager.lock) {

                downloader = null;

                // A cancel that arrived during the JSON fetch wins over any result: the
                // in-progress and auto-update flags are cleared and the result listener is told
                // instead of the callback.
                if (cancelled) {
                    manager.clearInProgress();
                    manager.autoUpdating = false;
                    cancelled = false;
                    cancel();
                } else if (callback != null) {
                    // Status 0 moves to stage 1: the timeout alarm, which guards only the JSON
                    // fetch, is cancelled and a fetcher for the parsed URL is created.
                    if (status == 0) {
                        manager.cancelTimeoutAlarm();
                        String url = upgradeUrl;
                        if (downloader == null) {
                            state = 1;
                            manager.autoUpdating = true;
                            if (url != null) {
                                Logger.logInfo(23,
                                    "upgrade url: " + url);
                            } else {
                                Logger.logInfo(23,
                                    "upgrade url: NULL");
                            }
                            downloader = new UpgradeFetcher(
                                url, this);
                            downloader.requestFetch();
                        }
                    } else {
                        // Any other status ends the check here and passes that status straight to
                        // the callback.
                        manager.cancelTimeoutAlarm();
                        manager.clearInProgress();
                        manager.autoUpdating = false;
                        cancelled = false;
                        callback.onActivityResult2(status);
                        callback = null;
                    }
                }
            }
            break;

        case 1: // fetched url
        	// The APK stage ends the automatic update whatever the outcome, so the flag is cleared
        	// before the checks below.
        	manager.autoUpdating = false;
            if (stream != null) {
                try {
                    // On a failed download or failed verification the status becomes 2 and the
                    // file is deleted, so no unchecked APK is left to install. An exception does
                    // the same.
                    if (stream.downloadToFile("cm-android.apk", downloader) == true) {
                    	Logger.logInfo(23,
                    	        "Calling  to VerifyApk");
						boolean verify = verifyApk();
						if (!verify) {
							// set status to indicate something wrong
							Logger.logError(23,
							        "VerifyApk failed");
							status = 2;
							UpgradeManager.deleteDownloadedApk();
						}
                    } else {
                        status = 2;
                        UpgradeManager.deleteDownloadedApk();
                    }
                } catch (Exception e) {
                    // set status to indicate something wrong
                    status = 2;
                    UpgradeManager.deleteDownloadedApk();
                }
            }

           synchronized (manager.lock) {
                downloader = null;
                // A cancel during the APK fetch only notifies the result listener; the downloaded
                // file is not deleted here.
                if (cancelled) {
                    cancelled = false;
                    cancel();
                } else if (UpgradeManager.canInstallPackages()
                    && !VnoteManager.isVoicemailInForeground()
                    && status == 0) {

                    VnoteManager.getInstance();
                    SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(VnoteManager
                            .getAppContext());
                    Uri uri = Uri.fromFile(new File(UpgradeManager
                        .getApkPath()));

					// Reached only when installs are allowed, the voicemail screen is not in the
					// foreground and status is still 0. The auto-update preference counts as on
					// when it was never set. When the install task starts, the callback is not
					// called here; with the preference off, the callback gets status 0.
					if (preferences.getBoolean("preference_allow_auto_update", true) && uri != null) {
                        new UpgradeInstallTask(this, uri).execute(1);
                    } else if (callback != null) {
                        callback.onActivityResult2(status);
                        callback = null;
                        manager.clearInProgress();
                    }
                } else if (callback != null) {
                    callback.onActivityResult2(status);
                    callback = null;
                }
            }

            break;

        default:
            Logger.logError(23,
                "Invalid upgr state: " + state);
            break;
        }
    }

    /**
     * Starts the fetcher only if it exists and is not already alive, so a repeated ready signal
     * does not start it twice; only the JSON stage arms the timeout alarm.
     */
    @Override
    public final void onReady() {
        if (downloader != null && !downloader.isAlive()) {
            if (state == 0) {
            	manager.startTimeoutAlarm();
            }
            downloader.start();
        }
    }
    
    

}
