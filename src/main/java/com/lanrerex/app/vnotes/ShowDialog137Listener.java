/*
 * On any button click, shows dialog 137, through the DialogQueueManager when one was given,
 * otherwise on the Activity. Unlike the sibling listeners that use high priority, 137 is queued
 * with default priority.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class ShowDialog137Listener
    implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;
    final DialogQueueManager controller;
    final Activity activity;

    ShowDialog137Listener(VnoteDialogManager screen, DialogQueueManager dialogqueuemanager, Activity activity)
    {
        super();
        this.screen = screen;
        this.controller = dialogqueuemanager;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        if(controller != null)
            controller.showDialogWithPriority(137, DialogQueueManager.defaultPriority);
        else
            activity.showDialog(137);
    }
}
