/*
 * Closes the settings form whenever the view it is attached to is clicked, with no checks.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final CM_VnoteAutoForwardSettingsForm activity;

    FinishClickListener(CM_VnoteAutoForwardSettingsForm form) {
        activity = form;
    }

    public final void onClick(View v) {
        activity.finish();
    }

}
