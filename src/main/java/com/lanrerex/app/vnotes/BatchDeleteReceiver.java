package com.lanrerex.app.vnotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.lanrerex.integration.logging.Logger;

final class BatchDeleteReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{
    	final String intentAction = intent.getAction();
        // Other actions are ignored; with the constant on the left, a null action just fails the
        // test.
        if("com.lanrerex.app.vnotes.intent.action.BATCH_DELETE_VNOTE_MESSAGE".equals(intentAction))
        {        
        	// If inboxHandler is not set yet, the broadcast is dropped.
        	if (VnoteManager.inboxHandler != null)
            {
            	// Pending what-2 messages are removed first, so repeated broadcasts queue one
            	// batch-delete run instead of a backlog.
            	if (VnoteManager.inboxHandler.hasMessages(2))
                	VnoteManager.inboxHandler.removeMessages(2);
            	
    			Logger.logInfo(6, "Batch timer fired");
				
    			Message msgObj = VnoteManager.inboxHandler.obtainMessage();		
				msgObj.what = 2;
				msgObj.arg1 = 0;
				msgObj.arg2 = 0;
				VnoteManager.inboxHandler.sendMessage(msgObj);
            }
        }
	}
	
}
