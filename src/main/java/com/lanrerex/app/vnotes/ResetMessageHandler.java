package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class ResetMessageHandler extends Handler
{
	final VnoteManager owner;
	
	ResetMessageHandler(VnoteManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
  		// What 2 is the message BatchDeleteReceiver posts; all other messages are ignored.
  		if (msg.what == 2)
  		{
  			VnoteManager.runBatchDelete(owner);
        	return;
     	} 
	}
	
}
