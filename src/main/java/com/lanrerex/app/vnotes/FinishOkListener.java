/*
 * On any dialog button click, whatever which is, closes the settings form unless auto-forward is
 * checked, the same rule FinishCancelListener applies to cancellation.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class FinishOkListener implements android.content.DialogInterface.OnClickListener {
    final CM_VnoteAutoForwardSettingsForm activity;

    FinishOkListener(CM_VnoteAutoForwardSettingsForm form) {
        activity = form;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if(activity.autoForwardPref.isChecked())
            return;
        else
            activity.finish();
        return;
    }

}
