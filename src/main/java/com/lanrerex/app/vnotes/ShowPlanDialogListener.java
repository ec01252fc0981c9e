/*
 * On a view click, removes the dialog whose id was given at construction and shows the plan dialog
 * chosen by the plan count captured then. More than one plan gives 100, exactly one gives 108, and
 * zero or less gives none. The DialogQueueManager removes and queues at high priority when
 * present; otherwise the Activity does both.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.View;

final class ShowPlanDialogListener
    implements android.view.View.OnClickListener
{

    final VnoteDialogManager screen;
    final DialogQueueManager controller;
    final int dialogId;
    /**
     * Fixed at construction, so a later change in the number of plans is not seen by this
     * listener.
     */
    final int planCount;
    final Activity activity;

    ShowPlanDialogListener(VnoteDialogManager vnotedialogmanager, DialogQueueManager dialogqueuemanager, int i, int j, Activity activity)
    {
        super();
        screen = vnotedialogmanager;
        controller = dialogqueuemanager;
        dialogId = i;
        planCount = j;
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if(controller != null)
        {
            controller.removeDialog(dialogId);
            if(planCount > 1)
                controller.showDialogWithPriority(100, DialogQueueManager.highPriority);
            else
            if(planCount == 1)
                controller.showDialogWithPriority(108, DialogQueueManager.highPriority);
        } else
        {
            activity.removeDialog(dialogId);
            if(planCount > 1)
                activity.showDialog(100);
            else
            if(planCount == 1)
                activity.showDialog(108);
        }
    }

}
