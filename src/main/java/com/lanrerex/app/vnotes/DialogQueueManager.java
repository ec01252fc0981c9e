/*
 * Serializes an activity's managed dialogs so that one is on screen at a time. Each request by id
 * and priority becomes a QueuedDialog in a vector sorted highest priority first. Only a request
 * that finds the queue otherwise empty is shown at once through Activity.showDialog. The built
 * Dialog must be passed back through attachDialog, which makes this object its dismiss listener.
 * onDismiss then drops the matching entry and shows the new head. removeDialog drops an entry by
 * id and also removes the dialog from the activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import com.lanrerex.integration.logging.Logger;
import java.util.Iterator;
import java.util.Vector;

public final class DialogQueueManager
    implements android.content.DialogInterface.OnDismissListener
{

    /**
     * Priority levels for showDialogWithPriority; higher values sit nearer the head. They are
     * mutable statics shared by all instances.
     */
    public static int defaultPriority = 0;
    public static int mediumPriority = 5;
    public static int highPriority = 10;
    Activity activity;
    /**
     * Pending dialogs, highest priority first. Index 0 is shown next after a dismissal. Ids are
     * unique because both enqueue paths check findDialogIndex first.
     */
    Vector dialogQueue;

    public DialogQueueManager(Activity activity1)
    {
        activity = activity1;
        dialogQueue = new Vector();
    }

    /**
     * Inserts before the first entry with strictly lower priority, so equal priorities keep
     * arrival order. Example: for queue priorities [10, 5, 0] and a new 5, k stops at 2 because 5
     * > 0, giving [10, 5, new 5, 0]. Reaching the end inserts at the tail, which also covers an
     * empty queue.
     */
    private void enqueueDialog(int i, int j)
    {
        if(findDialogIndex(i) == -1)
        {
            int k = 0;
            do
            {
                if(k >= dialogQueue.size() || j > ((QueuedDialog)dialogQueue.get(k)).getPriority())
                {
                    Logger.logDebug(6, (new StringBuilder()).append("add to queue dialog ID: ").append(i).toString());
                    dialogQueue.insertElementAt(new QueuedDialog(this, i, j), k);
                    return;
                }
                k++;
            } while(true);
        }
    }

    /**
     * Linear search by dialog id; returns the index, or -1 when the id is absent.
     */
    private int findDialogIndex(int i)
    {
        for(int j = 0; j < dialogQueue.size(); j++)
            if(i == ((QueuedDialog)dialogQueue.get(j)).getDialogId())
                return j;

        return -1;
    }

    public final void showDialog(int i)
    {
        showDialogWithPriority(i, defaultPriority);
    }

    public final void showDialogWithPriority(int i, int j)
    {
        Logger.logDebug(6, (new StringBuilder()).append("showDialog ").append(i).toString());
        // A repeat request for a queued id is logged and ignored, and its priority is left
        // unchanged.
        if(findDialogIndex(i) != -1)
        {
            Logger.logDebug(6, (new StringBuilder()).append("duplicate dialog ID: ").append(i).toString());
            return;
        }
        enqueueDialog(i, j);
        // Shows the dialog only when this request is the sole entry. A higher-priority request
        // made while another dialog is up moves to the head but waits for that dialog's dismissal,
        // when onDismiss shows index 0.
        if(dialogQueue.size() == 1)
        {
            Logger.logDebug(6, (new StringBuilder()).append("displaying dialog: ").append(i).toString());
            activity.showDialog(i);
        }
    }

    /**
     * A null dialog is ignored. The dismiss listener is set even when no queued entry has this id;
     * then nothing is stored and onDismiss will not match it.
     */
    public final void attachDialog(int i, Dialog dialog)
    {
        if(dialog != null)
        {
            dialog.setOnDismissListener(this);
            for(int j = 0; j < dialogQueue.size(); j++)
                if(i == ((QueuedDialog)dialogQueue.get(j)).getDialogId())
                {
                    ((QueuedDialog)dialogQueue.get(j)).setDialog(dialog);
                    return;
                }

        }
    }

    /**
     * Only the first entry with the id is removed, which covers all of them since ids are unique.
     * activity.removeDialog is called whether or not an entry was found.
     */
    public final void removeDialog(int i)
    {
        for(int j = 0; j < dialogQueue.size(); j++)
            if(i == ((QueuedDialog)dialogQueue.get(j)).getDialogId())
            {
                Logger.logDebug(6, (new StringBuilder()).append("remove from queue dialog ID: ").append(i).toString());
                dialogQueue.remove(j);
                break;
            }

        activity.removeDialog(i);
    }

    public final void onDismiss(DialogInterface dialoginterface)
    {
        // Matches by identity against the dialog stored through attachDialog. Entries whose dialog
        // is still null never match.
        for(Iterator iterator = dialogQueue.iterator(); iterator.hasNext();)
        {
            QueuedDialog queueddialog = (QueuedDialog)iterator.next();
            if(queueddialog.getDialog() == dialoginterface)
            {
                Logger.logDebug(6, (new StringBuilder()).append("onDismiss removing from queue dialog ID: ").append(queueddialog.getDialogId()).toString());
                dialogQueue.remove(queueddialog);
                break;
            }
        }

        // Nothing more is shown while the activity is finishing or when the queue is empty.
        // Otherwise the remaining entry with the highest priority is shown.
        if(activity.isFinishing() || dialogQueue.size() == 0)
        {
            return;
        } else
        {
            QueuedDialog queueddialog1 = (QueuedDialog)dialogQueue.get(0);
            Logger.logDebug(6, (new StringBuilder()).append("showNextDialog ID: ").append(queueddialog1.getDialogId()).toString());
            activity.showDialog(queueddialog1.getDialogId());
            return;
        }
    }
}
