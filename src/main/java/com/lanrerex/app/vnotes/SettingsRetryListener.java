package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SettingsRetryListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    final CM_VnoteSettingsForm owner;

    SettingsRetryListener(CM_VnoteSettingsForm owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Stops the privacy check with false, then records the ad state as opted out.
        CM_VnoteSettingsForm.stopPrivacyCheck(this.owner, false);
        VnoteManager.setDisplayAds(this.owner, false);
    }

    /** Backing out of the enable-ads dialog leaves ads off, as the button that turns them off does. */
    @Override
    public final void onCancel(DialogInterface dialog) {
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
