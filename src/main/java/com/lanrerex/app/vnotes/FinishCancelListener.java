/*
 * When the dialog is cancelled, closes the settings form unless auto-forward is checked, so the
 * screen stays open only while auto-forwarding is on.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class FinishCancelListener implements android.content.DialogInterface.OnCancelListener {
    final CM_VnoteAutoForwardSettingsForm activity;

    FinishCancelListener(CM_VnoteAutoForwardSettingsForm form) {
        activity = form;
    }

    public final void onCancel(DialogInterface dialog) {
        if(activity.autoForwardPref.isChecked())
            return;
        else
            activity.finish();
        return;
    }

}
