package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.lanrerex.integration.diagnostics.DebugLog;

import java.util.Vector;

/**
 * Shows activity dialogs one at a time in priority order. The dialog at the head of the queue is
 * the one on screen, and dismissing it shows the next one.
 */
public final class DialogQueue implements DialogInterface.OnDismissListener {

	Activity activity;
	Vector dialogQueue;

	/**
	 * Higher values go first. urgentPriority is 5 and lowPriority is 10, so "low" actually sorts
	 * ahead of "urgent".
	 */
	public static int defaultPriority	= 0;
	public static int urgentPriority	= 5;
	public static int lowPriority		= 10;

	
	public DialogQueue(final Activity baseActivity)
	{
		this.activity = baseActivity;
		this.dialogQueue = new Vector();
	}
	
	/**
	 * Inserts the dialog before the first entry with a strictly lower priority. Example:
	 * priorities [10,5,0] plus a new 5 gives [10,5,new5,0].
	 */
	private void enqueueDialog(final int dialogID, final int priority) {
		int i;
		
		// If dialog is already in queue then don't put it again
		if (findDialogIndex(dialogID) != -1)
			return;
		
		// Find index to insert the new dialog in queue based on its properties
		for (i = 0; i < this.dialogQueue.size(); i ++) {
			// Higher priority goes first; equal priorities keep their arrival order
			if (priority <= ((QueuedDialog)this.dialogQueue.get(i)).getPriority())
				continue;

			// The loop stops at the first lower priority, so i is the insertion point, or the
			// queue size if there is none.
			break;
		}
		
		DebugLog.logDebug(6, "add to queue dialog ID: " + dialogID);
		this.dialogQueue.insertElementAt(new QueuedDialog(this, dialogID, priority), i);
	}
	
	/**
	 * Returns the queue index of the dialog id, or -1 when the id is not queued.
	 */
	private int findDialogIndex(final int dialogID) {
		int i;
		
		for (i = 0; i < this.dialogQueue.size(); i ++)
			if (dialogID  == ((QueuedDialog)this.dialogQueue.get(i)).getDialogId())
				return i;
		
		return -1;
	}
	
	public final void showDialog(final int dialogID) {
		this.showDialogWithPriority(dialogID, DialogQueue.defaultPriority);
	}
	
	/**
	 * A duplicate id is logged and ignored. A new dialog is shown at once only if the queue was
	 * empty; otherwise it waits for onDismiss.
	 */
	public final void showDialogWithPriority(final int dialogID, final int priority) {
		DebugLog.logDebug(6, "showDialog " + dialogID);

		if (this.findDialogIndex(dialogID) != -1)
		{
			DebugLog.logDebug(6, "duplicate dialog ID: " + dialogID );
		}
		else
		{
			// Queue the given dialog
			enqueueDialog(dialogID, priority);
			
			// Show the dialog if it is the only one in queue
			if (this.dialogQueue.size() == 1)
			{
				DebugLog.logDebug(6, "displaying dialog: " + dialogID);
				// Even a higher-priority dialog that lands at the head is not shown while another
				// is displayed.
				this.activity.showDialog(dialogID);
			}
		}
	}
	
	/**
	 * Call this from dialog creation so onDismiss can match the Dialog object back to its queue
	 * entry. A null dialog is ignored.
	 */
	public final void attachDialog(final int dialogID, final Dialog dialog) {
		int i;
		
		// Remember required dialog by attaching it to its place in the queue
		if (dialog != null) {
			// The listener is set even when the id is not queued, so dismissing such a dialog
			// still triggers showing the next one.
			dialog.setOnDismissListener(this);
			for (i = 0; i < this.dialogQueue.size(); i ++)
				if (dialogID == ((QueuedDialog)this.dialogQueue.get(i)).getDialogId()) {
					((QueuedDialog)this.dialogQueue.get(i)).setDialog(dialog);
					break;
				}
		}
	}
	
	/**
	 * Removes the id from the queue and from the activity, but does not show the next dialog.
	 */
	public final void dismissDialog(final int dialogID) {
		int i;
		
		// Remove the given dialog from the queue
		for (i = 0; i < this.dialogQueue.size(); i ++)
			if (dialogID == ((QueuedDialog)this.dialogQueue.get(i)).getDialogId()) {
				DebugLog.logDebug(6, "remove from queue dialog ID: " + dialogID);
				this.dialogQueue.remove(i);
				break;
			}

		// Remove the dialog state from the given activity
		this.activity.removeDialog(dialogID);
	}
	
	
	/* --- DialogInterface.OnDismissListener impl --- */	
	
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		// Remove the queued dialog that is being dismissed
		for (QueuedDialog targetDialog : (Vector<QueuedDialog>)this.dialogQueue) {			
			// The match is by identity with the attached dialog, so a dialog that was never
			// attached is never removed here.
			if (targetDialog.getDialog() == dialog) {
				DebugLog.logDebug(6, "onDismiss removing from queue dialog ID: " + 
					targetDialog.getDialogId());
				this.dialogQueue.remove(targetDialog);
				// The loop breaks right after the removal, so the Vector is not iterated after it
				// has been modified.
				break;
			}
		}

		// Check if there is a next dialog in the queue
		if (!this.activity.isFinishing() && this.dialogQueue.size() != 0) {
			// Show the next dialog in the queue if there is one
			QueuedDialog nextDialog = (QueuedDialog)this.dialogQueue.get(0);
			DebugLog.logDebug(6, "showNextDialog ID: " + 
					nextDialog.getDialogId());
			// Nothing is shown while the activity is finishing, so no dialog is opened on a dying
			// activity.
			this.activity.showDialog(nextDialog.getDialogId());
		}
	}
}
