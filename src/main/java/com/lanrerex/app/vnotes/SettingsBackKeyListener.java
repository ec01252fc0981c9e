package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SettingsBackKeyListener implements DialogInterface.OnKeyListener {
    final CM_VnoteSettingsForm owner;

    SettingsBackKeyListener(CM_VnoteSettingsForm owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back key dismisses the privacy dialog but lets the event pass on
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both press and release dismiss it, since the action is not checked; returning false
            // lets the dialog handle back as well.
            this.owner.dismissPrivacyLoading();
        }
        return false;
    }
}
