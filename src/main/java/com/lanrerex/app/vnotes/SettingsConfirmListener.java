/*
 * Any button click stops the settings form's privacy check with true, the same as cancelling does.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SettingsConfirmListener implements DialogInterface.OnClickListener {
    final CM_VnoteSettingsForm owner;

    SettingsConfirmListener(CM_VnoteSettingsForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CM_VnoteSettingsForm.stopPrivacyCheck(this.owner, true);
    }
}
