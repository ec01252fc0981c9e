package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Dismiss listener of dialog 213 on the playback screen: when its "do not show" box was checked,
 * the screen's ad is hidden.
 */
final class DismissCheckListener implements DialogInterface.OnDismissListener {
    final CM_VnotePlaybackForm form;
    final CheckBox checkBox;

    DismissCheckListener(CM_VnotePlaybackForm form, CheckBox checkBox) {
        this.form = form;
        this.checkBox = checkBox;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (checkBox != null && checkBox.isChecked()) {
            form.hideAd();
        }
    }
}
