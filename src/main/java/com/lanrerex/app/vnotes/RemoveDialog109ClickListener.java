/*
 * Discards dialog 109 from the activity on any button press. The next showDialog(109) then builds
 * it anew through onCreateDialog rather than reusing the old instance.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog109ClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final Activity activity;

    RemoveDialog109ClickListener(VnoteDialogManager controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.removeDialog(109);
    }
}
