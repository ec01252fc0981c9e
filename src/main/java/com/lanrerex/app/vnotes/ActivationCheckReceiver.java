package com.lanrerex.app.vnotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.lanrerex.integration.logging.Logger;

final class ActivationCheckReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(Context context, Intent intent)
	{    	
    	final String intentAction = intent.getAction();
        // Other actions are ignored; with the constant on the left, a null action just fails the
        // test.
        if ("com.lanrerex.app.vnotes.intent.action.ACTIVATION_MESSAGE_CHECK".equals(intentAction))
        {
        	// If sendHandler is not set yet, the broadcast is dropped.
        	if (VnoteManager.sendHandler != null)
            {
			    // Pending what-3 messages are removed first, so several broadcasts in a row queue
			    // only one activation check.
			    if (VnoteManager.sendHandler.hasMessages(3))
			    	VnoteManager.sendHandler.removeMessages(3);
		      		
			    Logger.logInfo(6, "easy button timer fired");
		      		
			    Message msgObj = VnoteManager.sendHandler.obtainMessage();		
          		msgObj.what = 3;
          		msgObj.arg1 = 0;
          		msgObj.arg2 = 0;
          		VnoteManager.sendHandler.sendMessage(msgObj);
            }
        }
       
	}
	
          
}
