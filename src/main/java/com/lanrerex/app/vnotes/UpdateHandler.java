/*
 * Turns upgrade events into update-form dialogs. An availability result clears the checking dialog
 * and picks a result dialog. A download result clears the download dialog and either opens the
 * installer for the downloaded APK or reports an error. A progress event clears the canceling
 * dialog 9.
 */
package com.lanrerex.app.vnotes;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.lanrerex.integration.upgrade.UpgradeManager;

import java.io.File;

final class UpdateHandler extends Handler {
	final CM_VnoteUpdateForm form;

	UpdateHandler(CM_VnoteUpdateForm paramCM_VnoteUpdateForm) {
		this.form = paramCM_VnoteUpdateForm;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case CM_VnoteUpdateForm.UPGRADE_AVAILABILITY:
			if (this.form.checkingDialog != null) {
				this.form.removeDialog(8);
				CM_VnoteUpdateForm.clearCheckingDialog(this.form);
			}
			// arg2 is the result code: 0 means success, 3 leads to dialog 10, and any other value
			// leads to dialog 11.
			switch (paramMessage.arg2) {
			case 0:
				// arg1 carries the check result as bit flags
				this.form.upgradeForced = (paramMessage.arg1 & 1) != 0;
				this.form.upgradeAvailable = (paramMessage.arg1 & 2) != 0;
				// For example, arg1 3 is forced and available, so dialog 6 shows; arg1 1 is forced
				// only, so dialog 1 shows; arg1 2 is not forced, so dialog 2 shows only while a
				// check is in progress.
				if (this.form.upgradeForced) {
					if (this.form.upgradeAvailable)
						this.form.showDialog(6);
					else
						this.form.showDialog(1);
				} else if (this.form.checkingUpdate) {
					this.form.showDialog(2);
				}
				break;
			case 3:
				if (this.form.checkingUpdate)
					this.form.showDialog(10);
				break;
			default:
				if (this.form.checkingUpdate)
					this.form.showDialog(11);
				break;
			}
			// Runs for every result code once its dialog has been chosen.
			CM_VnoteUpdateForm.onUpdateCheckDone(this.form);
			break;
		case CM_VnoteUpdateForm.UPGRADE_ACTIVITY_RESULT:
			// An arg1 of 0 means the download succeeded.
			if (paramMessage.arg1 == 0) {
				if (this.form.downloadDialog != null) {
					this.form.removeDialog(7);
					CM_VnoteUpdateForm.clearDownloadDialog(this.form);
				}
				try {
					// Opens the file at the upgrade manager's APK path with the package-archive
					// type; any exception from this step ends handling with no dialog.
					Intent localIntent = new Intent("android.intent.action.VIEW");
					localIntent.setDataAndType(
							Uri.fromFile(new File(UpgradeManager.getApkPath())),
							"application/vnd.android.package-archive");
					this.form.startActivity(localIntent);
					return;
				} catch (Exception localException) {
					return;
				}
			}

			// Result 3 gets its own dialog 10; any other nonzero result falls to dialog 11.
			if (paramMessage.arg1 == 3) {
				if (this.form.downloadDialog != null) {
					this.form.removeDialog(7);
					CM_VnoteUpdateForm.clearDownloadDialog(this.form);
				}
				this.form.showDialog(10);
				return;
			}

			if (this.form.downloadDialog != null) {
				this.form.removeDialog(7);
				CM_VnoteUpdateForm.clearDownloadDialog(this.form);
			}
			this.form.showDialog(11);
			return;
		case CM_VnoteUpdateForm.UPGRADE_PROGRESS:
			if (this.form.cancelingDialog != null) {
				this.form.removeDialog(9);
				CM_VnoteUpdateForm.clearCancelingDialog(this.form);
			}
			break;
		default:
			break;
		}
	}
}
