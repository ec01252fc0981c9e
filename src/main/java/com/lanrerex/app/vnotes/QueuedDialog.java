/*
 * One entry in DialogQueueManager's queue. The dialog id and priority are fixed at construction.
 * The Dialog stays null until attachDialog stores it, and onDismiss compares it by identity to
 * find this entry.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class QueuedDialog
{

    final Object owner;
    private DialogInterface dialog;
    private int dialogId;
    private int priority;

    public QueuedDialog(Object dialogqueuemanager, int i, int j)
    {
        owner = dialogqueuemanager;
        dialog = null;
        dialogId = i;
        priority = j;
    }

    public final DialogInterface getDialog()
    {
        return dialog;
    }

    public final void setDialog(DialogInterface dialogInterface)
    {
        dialog = dialogInterface;
    }

    public final int getDialogId()
    {
        return dialogId;
    }

    public final int getPriority()
    {
        return priority;
    }
}
