package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class SyncMessageHandler extends Handler
{
	final VnoteManager owner;
	
	SyncMessageHandler(VnoteManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
	 	// What 3 is the message ActivationCheckReceiver posts; anything else is dropped.
	 	if (msg.what == 3)
	 	{
	  		VnoteManager.handleActivationCheckTimer();
	        return;
	  	}
	}
	
}
