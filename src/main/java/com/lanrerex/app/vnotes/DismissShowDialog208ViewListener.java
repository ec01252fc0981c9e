/*
 * Dismisses the TipDialog it holds when the view is clicked, then requests dialog 208. The request
 * goes through the DialogQueueManager at high priority when one exists, else straight to the
 * Activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.View;
import com.lanrerex.app.customui.TipDialog;

final class DismissShowDialog208ViewListener
    implements android.view.View.OnClickListener
{

    final VnoteDialogManager screen;
    final TipDialog dialog;
    final DialogQueueManager controller;
    final Activity activity;

    DismissShowDialog208ViewListener(VnoteDialogManager vnotedialogmanager, TipDialog tipdialog, DialogQueueManager dialogqueuemanager, Activity activity)
    {
        super();
        screen = vnotedialogmanager;
        dialog = tipdialog;
        controller = dialogqueuemanager;
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Dismissal always comes first, so the tip is closed even when no controller is present.
        dialog.dismiss();
        if(controller != null)
            controller.showDialogWithPriority(208, DialogQueueManager.highPriority);
        else
            activity.showDialog(208);
    }
}
