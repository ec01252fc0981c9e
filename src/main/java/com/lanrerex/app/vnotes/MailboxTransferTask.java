package com.lanrerex.app.vnotes;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Message;

import com.lanrerex.integration.app.VnotesUris;

import java.util.ArrayList;

/**
 * Async Task that marks a batch of vnotes read (arg1 1) or unread (arg1 2)
 *     
 */
final class MailboxTransferTask extends AsyncTask
{
	final VnoteManager owner;
	
	private MailboxTransferTask(VnoteManager owner) {
		this.owner = owner;
	}
	
	MailboxTransferTask(VnoteManager owner, byte ignored) {
		this(owner);
	}
	
	/**
	 * Applies the batch change described by the Message passed as first argument.
	 */
	@Override
	protected final Object doInBackground(Object[] arg0)
	{		
		Message msg = (Message)arg0[0];
		ArrayList data = (ArrayList)msg.obj;
		ArrayList selected = null;
		ArrayList unselected = null;
    	Integer[] idList;
    	int directoryId = msg.arg2;
    	// arg1 selects the mode and arg2 is the directory id. obj is a list whose entry 0 holds
    	// the selected ids.
    	switch(msg.arg1)
		{
			case 1:
				owner.setLifecycleUiState(msg.arg1);
				selected = (ArrayList)data.get(0);	
				// Every element must be an Integer, or toArray throws ArrayStoreException.
				idList = ((Integer[]) selected.toArray(new Integer[selected.size()]));
				VnoteUtils.setVnotesReadBatch(VnoteManager.application.getApplicationContext(), idList, directoryId);				
							
				VnoteManager.handleBatchTransferDone(owner);
				break;
				
			case 2:
				owner.setLifecycleUiState(msg.arg1);
				selected = (ArrayList)data.get(0);	
				idList = ((Integer[]) selected.toArray(new Integer[selected.size()]));
				// Marking unread also needs entry 1, the unselected ids.
				unselected = (ArrayList)data.get(1);
				Integer[] unselectedIds = ((Integer[]) unselected.toArray(new Integer[unselected.size()]));
				
				// Selects the directory's non-deleted entries with file_type other than 2, newest
				// first.
				Cursor cursor =
					VnoteManager.application.getContentResolver().query(VnotesUris.VNOTES_MIME_JOIN_URI, CM_VnoteInbox.VNOTE_PROJECTION, 
							"dir_id=" + directoryId + " AND _id=record_id AND file_type!=2 AND is_deleted=0", null, "out_timestamp DESC,_id DESC");
				VnoteUtils.setVnotesUnreadBatch(VnoteManager.getAppContext(), cursor, idList, unselectedIds, directoryId);
				cursor.close();							
								
				VnoteManager.handleBatchTransferDone(owner);
				break;

			default:
				// Any other arg1 finishes the transfer only when the UI state is already 3.
				if (owner.getLifecycleUiState() == 3)
					VnoteManager.handleBatchTransferDone(owner);
				break;
		}		
		
		return null;
	}
	
}
