/*
 * Discards dialog 125 from the activity on any button press. It then posts an update message
 * carrying the pair {5, 5} through VnoteManager.postUpdateMessage.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialog125ClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final Activity activity;

    RemoveDialog125ClickListener(VnoteDialogManager controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.removeDialog(125);
        // The dialog is removed before the update is posted, so it is already gone when the
        // message goes out.
        VnoteManager.postUpdateMessage(new int[] {5, 5});
    }
}
