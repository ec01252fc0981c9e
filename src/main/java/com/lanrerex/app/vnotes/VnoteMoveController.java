package com.lanrerex.app.vnotes;

import android.os.Bundle;
import android.os.Message;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.VnotesService;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.h.IntHolder;

import java.util.Vector;

/**
 * Controls a single message move operation
 */
final class VnoteMoveController
{
	/** Non-zero while a move operation is ongoing */
	int inProgress;
	
	/** Vnote currently being move */
	VnoteRecord2 transferState;
	Vector fileNames;
	int sourceMailbox;
	int targetMailbox;
	int vnoteId;
	
	final VnoteManager owner;
	
	VnoteMoveController(VnoteManager owner) {
		this.owner = owner;
		inProgress = 0;
	}
	
	/**
	 * Send a move result to the queue handler 
	 * @param source source mailbox id
	 * @param dest destination mailbox id
	 * @param result error result
	 */
	private static void sendResult(int source, int dest, IntHolder result)
	{
		Message msg = CM_App.mainHandler.obtainMessage();
		msg.what = 139;
		msg.arg1 = source;
		msg.arg2 = dest;
		msg.obj = result;
		CM_App.mainHandler.sendMessage(msg);
	}
	
	/**
	 * Terminates a move operation and reports its result
	 * 
	 * @param sourceMailbox source mailbox id
	 * @param destMailbox destination mailbox id
	 * @param result error result
	 */
	private void finishWithError(int sourceMailbox, int destMailbox, IntHolder result)
	{
		// Because startMove suspended sending for mailbox 3, every failure path calls suspendSend
		// again with id 0.
		if (sourceMailbox == 3) 
		{
			VnotesService.getInstance();
			VnotesService.suspendSend(0, sourceMailbox, new IntHolder());
		}
		// inProgress is cleared before the result is posted, so a move started from the result
		// handler is not rejected with 27.
		inProgress = 0;
		sendResult(sourceMailbox, destMailbox, result);
	}

	/**
	 * Start a message move operation
	 * 
	 * @param sourceMailbox
	 *            source mailbox id
	 * @param vnoteId
	 *            vnote id
	 * @param targetMailboxId
	 *            destination mailbox id
	 */
	public void startMove(int sourceMailbox, int vnoteId, int targetMailboxId)
	{
		IntHolder result = new IntHolder();

		// Only one move runs at a time. A second request gets error 27 and leaves the running
		// move's fields untouched.
		if (inProgress != 0) 
		{
			result.value = 27;
			sendResult(sourceMailbox, targetMailboxId, result);
			Logger.logError(6, "Attempted to move mesasge when previous task is not done.");
			return;
		}
		inProgress = 1;
		this.sourceMailbox = sourceMailbox;
		this.vnoteId = vnoteId;
		targetMailbox = targetMailboxId;

		fileNames = new Vector();
		transferState = new VnoteRecord2();

		// Suspend sending of the vnote before moving it out of mailbox 3
		if (sourceMailbox == 3) 
		{
			VnotesService.getInstance();
			VnotesService.suspendSend(vnoteId, 3, result);
			if (result.value != 0) 
			{
				Logger.logError(6, 
						"CopyInboxToSavedMailbox VnoteSetSafe(" + vnoteId + ") failed with error:" + result.value);
				// suspendSend itself failed here, so finishWithError, which would call it again,
				// is bypassed.
				inProgress = 0;
				sendResult(sourceMailbox, targetMailbox, result);
				return;
			}
		}
		// Check dest quota
		switch (targetMailbox) 
		{
			case 3:
				// Quota is checked only for targets 3 and 5, and both failures report 11; other
				// targets skip the check.
				if (!VnoteUtils.hasInboxQuota()) 
				{
					result.value = 11;
					finishWithError(sourceMailbox, targetMailbox, result);
					return;
				}
				break;
	
			case 5:
				if (!VnoteUtils.hasSavedQuota()) 
				{
					result.value = 11;
					finishWithError(sourceMailbox, targetMailbox, result);
					return;
				}
				break;
		}
			
		// Restore Vnote record
		VnoteManager.restoreVnoteToDirectory(sourceMailbox, vnoteId, transferState, fileNames, result);
		if (result.value != 0) 
		{
			finishWithError(sourceMailbox, targetMailbox, result);
			return;
		}

		// Check record already exists on mailbox
		int alreadyExists = VnoteUtils.findVnoteIdFor(VnoteManager.getAppContext(), transferState, targetMailbox);
		// A non-zero id means the target already holds this vnote; it is reported as 1 and nothing
		// is inserted.
		if (alreadyExists != 0) 
		{
			Logger.logError(6, "VNOTES PROVIDER - Duplicated Vnote! " + alreadyExists);
			result.value = 1;
			finishWithError(sourceMailbox, targetMailbox, result);
			return;
		}

		// Insert record
		if (targetMailbox == 5) 
		{
			// Target 5 completes synchronously. The source is deleted only after a successful
			// insert, so a failed insert leaves it in place.
			VnoteManager.insertVnoteWithFiles(targetMailbox, transferState, fileNames, result);
			if (result.value == 0) 
			{
				VnoteUtils.deleteVnoteWithId(VnoteManager.getAppContext(),
						vnoteId, sourceMailbox, true);
				VnoteManager.getVnoteCache(targetMailbox).invalidate(null);
			}
			// finishWithError also reports success here, with result 0.
			finishWithError(sourceMailbox, targetMailbox, result);
			return;
		}

		// Request file names for the destination; the move completes in handleTaskMessage
		Bundle bundle = new Bundle();
		// Other targets finish asynchronously: inProgress stays 1 until message 140 brings the
		// file names.
		bundle.putInt("com.lanrerex.app.vnotes.Data1", fileNames.size());
		VnotesService.getInstance();
		VnotesService.dispatchIntent("com.lanrerex.app.vnotes.REQVNOTEFILENAME", bundle);
	}
    
	/**
	 * Task dispatcher for the Move Controller Object.
	 * @param messageType Message type
	 * @param mainData additional details.
	 * @return true if the message was handled.
	 */
	public boolean handleTaskMessage(int messageType, Object mainData) 
	{
		boolean handled = true;
		IntHolder result = new IntHolder();
		switch (messageType)
		{ 
			// mainData must be a Vector of names. As on the synchronous path, the source is
			// deleted only if the insert succeeds.
			case 140:
				Vector names = (Vector)mainData;
				VnoteManager.insertVnoteWithFilenames(targetMailbox, transferState, fileNames, names, result);
				if (result.value == 0)
				{
					VnoteUtils.deleteVnoteWithId(VnoteManager.getAppContext(), vnoteId, sourceMailbox, true);
					VnoteManager.getVnoteCache(targetMailbox).invalidate(null);
				}
				inProgress = 0;
				sendResult(sourceMailbox, targetMailbox, result);
				break;
	
			default:
				handled = false;
				break;
		}
		return handled;
	}

}
