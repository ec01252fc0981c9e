/*
 * Runs the settings form's upgrade, download and privacy steps from messages, switching on
 * msg.what. Message 0 ends an upgrade check and picks a dialog from arg1 and arg2. Message 1 ends
 * a download and opens the package or shows an error. Messages 2 to 4 close the canceling dialog,
 * refresh the subscription and schedule an expiry check, or restart the form. Messages 5 and 6 end
 * the privacy check. It reads and writes the form's dialog fields and flags directly. Built with
 * no Looper argument, it handles messages on the thread that created it.
 */
package com.lanrerex.app.vnotes;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.upgrade.UpgradeManager;

final class SettingsHandler extends Handler {
    final CM_VnoteSettingsForm settingsForm;

    SettingsHandler(CM_VnoteSettingsForm settingsForm) {
        this.settingsForm = settingsForm;
    }

    @Override
    public final void handleMessage(Message msg) {
        // z starts true and is cleared only when bit 1 of arg1 is off, so upgradeDownloading ends
        // up equal to that bit.
        boolean z = true;
        switch (msg.what) {
            case 0:
                // Every check result first closes dialog 8 while the form still holds the checking
                // dialog, and clears that reference.
                if (this.settingsForm.checkingDialog != null) {
                    this.settingsForm.removeDialog(8);
                    CM_VnoteSettingsForm.clearCheckingDialog(this.settingsForm);
                }
                // With arg2 0, arg1 is read as flags: bit 0 is an upgrade available and bit 1
                // a forced one. For example, arg1 3 shows dialog 6, while arg1 1 shows
                // dialog 1.
                switch (msg.arg2) {
                    case 0:
                        boolean z2;
                        CM_VnoteSettingsForm cM_VnoteSettingsForm = this.settingsForm;
                        if ((msg.arg1 & 1) != 0) {
                            z2 = true;
                        } else {
                            z2 = false;
                        }
                        cM_VnoteSettingsForm.upgradeAvailable = z2;
                        cM_VnoteSettingsForm = this.settingsForm;
                        if ((msg.arg1 & 2) == 0) {
                            z = false;
                        }
                        cM_VnoteSettingsForm.upgradeDownloading = z;
                        // Without an upgrade, dialog 2 shows only if the user asked for the
                        // check; otherwise no dialog shows.
                        if (!this.settingsForm.upgradeAvailable) {
                            if (this.settingsForm.upgradeChecking) {
                                this.settingsForm.showDialog(2);
                                break;
                            }
                        } else if (!this.settingsForm.upgradeDownloading) {
                            this.settingsForm.showDialog(1);
                            break;
                        } else {
                            this.settingsForm.showDialog(6);
                            break;
                        }
                        break;
                    // arg2 3 shows dialog 10 and any other value shows dialog 11, but only while the
                    // user's own check is running.
                    case 3:
                        if (this.settingsForm.upgradeChecking) {
                            this.settingsForm.showDialog(10);
                            break;
                        }
                        break;
                    default:
                        if (this.settingsForm.upgradeChecking) {
                            this.settingsForm.showDialog(11);
                            break;
                        }
                        break;
                }
                // resetUpgradeChecking runs after every arg2 branch, including those that show no
                // dialog.
                CM_VnoteSettingsForm.resetUpgradeChecking(this.settingsForm);
                return;
            case 1:
                // For a download result, arg1 0 closes the download dialog and hands the file to
                // the installer. 3 shows dialog 10 and any other value shows dialog 11, the same
                // split the check result uses.
                switch (msg.arg1) {
                    case 0:
                        if (this.settingsForm.downloadDialog != null) {
                            this.settingsForm.removeDialog(7);
                            CM_VnoteSettingsForm.clearDownloadDialog(this.settingsForm);
                        }
                        try {
                            // The package at UpgradeManager.getApkPath() is offered through
                            // ACTION_VIEW with the package-archive MIME type.
                            Uri fileuri = Uri.fromFile(new File(UpgradeManager.getApkPath()));
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setDataAndType(fileuri, "application/vnd.android.package-archive");
                            this.settingsForm.startActivity(intent);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    case 3:
                        if (this.settingsForm.downloadDialog != null) {
                            this.settingsForm.removeDialog(7);
                            CM_VnoteSettingsForm.clearDownloadDialog(this.settingsForm);
                        }
                        this.settingsForm.showDialog(10);
                        return;
                    default:
                        if (this.settingsForm.downloadDialog != null) {
                            this.settingsForm.removeDialog(7);
                            CM_VnoteSettingsForm.clearDownloadDialog(this.settingsForm);
                        }
                        this.settingsForm.showDialog(11);
                        return;
                }
            case 2:
                // Only the canceling dialog is closed. If the form no longer holds it, the message
                // does nothing.
                if (this.settingsForm.cancelingDialog != null) {
                    this.settingsForm.removeDialog(9);
                    CM_VnoteSettingsForm.clearCancelingDialog(this.settingsForm);
                    return;
                }
                return;
            case 3:
                // The subscription preference is updated before the expiration check is scheduled.
                this.settingsForm.updateSubscriptionPreference();
                this.settingsForm.scheduleExpirationCheck();
                return;
            case 4:
                CM_VnoteSettingsForm.restartActivity(this.settingsForm);
                return;
            case 5:
                // Closes the privacy loading view and then shows dialog 16.
                Logger.logDebug(6, " EVT_PRIVACY_CHECK_ANIMATION_CANCEL");
                this.settingsForm.dismissPrivacyLoading();
                this.settingsForm.showDialog(16);
                return;
            case 6:
                Logger.logDebug(6, " launching privacy optin ui");
                // obj must be a String or null, or this cast throws ClassCastException.
                String data = (String) msg.obj;
                // arg1 97 shows dialog 16 and returns. Any other arg1 opens the privacy web page
                // with the string from obj. Unlike message 5, no loading view is closed here.
                if (msg.arg1 == 97) {
                    Logger.logDebug(6, "Show generic Error");
                    this.settingsForm.showDialog(16);
                    return;
                }
                Logger.logDebug(6, "launch web optinform");
                VnoteUtils.openPrivacyWeb(this.settingsForm, data);
                return;
            default:
                return;
        }
    }
}
