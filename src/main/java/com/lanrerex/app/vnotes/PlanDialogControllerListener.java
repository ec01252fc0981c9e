/*
 * Closes the tip dialog on a view click, then chooses the next dialog from the manager's
 * oobeState. State 1 leads to 103. State 2 leads to 110 when more than one plan is visible, or to
 * 108 when exactly one is. Each dialog is queued at high priority through the DialogQueueManager
 * when one was given, otherwise shown on the Activity. Other states show nothing.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.View;
import com.lanrerex.app.customui.TipDialog;

final class PlanDialogControllerListener
    implements android.view.View.OnClickListener
{

    final VnoteDialogManager screen;
    final TipDialog dialog;
    final DialogQueueManager controller;
    final Activity activity;

    PlanDialogControllerListener(VnoteDialogManager vnotedialogmanager, TipDialog tipdialog, DialogQueueManager dialogqueuemanager, Activity activity)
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
        dialog.dismiss();
        if(screen.oobeState == 1)
        {
            if(controller != null)
                controller.showDialogWithPriority(103, DialogQueueManager.highPriority);
            else
                activity.showDialog(103);
        } else
        if(screen.oobeState == 2)
        {
            VnoteManager.getCachedVttSubscription();
            // The count is read once, before the controller check, so both paths branch on the
            // same value: 2 gives 110, 1 gives 108, and 0 gives no dialog.
            int i = SubscriptionManager.getVisiblePlanCount();
            if(controller != null)
            {
                if(i > 1)
                    controller.showDialogWithPriority(110, DialogQueueManager.highPriority);
                else
                if(i == 1)
                    controller.showDialogWithPriority(108, DialogQueueManager.highPriority);
            } else
            if(i > 1)
                activity.showDialog(110);
            else
            if(i == 1)
                activity.showDialog(108);
        }
    }

}
