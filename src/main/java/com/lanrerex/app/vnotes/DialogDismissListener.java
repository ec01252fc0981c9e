/*
 * On any button, removes dialog 217 from the given activity. The activity then drops it, and a
 * later showDialog(217) builds it afresh.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final VnoteDialogManager host;

    DialogDismissListener(VnoteDialogManager host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.removeDialog(217);
    }
}
