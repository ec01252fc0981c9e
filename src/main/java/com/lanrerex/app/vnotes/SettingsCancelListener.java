/*
 * When the dialog is cancelled, stops the settings form's privacy check, passing true.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SettingsCancelListener implements DialogInterface.OnCancelListener {
    final CM_VnoteSettingsForm owner;

    SettingsCancelListener(CM_VnoteSettingsForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        CM_VnoteSettingsForm.stopPrivacyCheck(this.owner, true);
    }
}
