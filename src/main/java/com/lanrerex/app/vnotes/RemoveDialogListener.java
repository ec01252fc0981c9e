/*
 * Removes a dialog whose id is fixed at construction when any of its buttons is clicked, so one
 * class serves many dialogs. Removal goes through the DialogQueueManager if one was given,
 * otherwise through the Activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class RemoveDialogListener
    implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;
    final DialogQueueManager controller;
    /**
     * Set once in the constructor; every click removes this same id.
     */
    final int dialogId;
    final Activity activity;

    RemoveDialogListener(VnoteDialogManager vnotedialogmanager, DialogQueueManager dialogqueuemanager, int i, Activity activity)
    {
        super();
        screen = vnotedialogmanager;
        controller = dialogqueuemanager;
        dialogId = i;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        if(controller != null)
            controller.removeDialog(dialogId);
        else
            activity.removeDialog(dialogId);
    }

}
