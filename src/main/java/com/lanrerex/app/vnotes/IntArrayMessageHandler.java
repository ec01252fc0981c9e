package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class IntArrayMessageHandler extends Handler
{
	final VnoteManager owner;
	
	IntArrayMessageHandler(VnoteManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
  		// Only what 1 is handled and other messages are dropped; obj must be an int[] or the cast
  		// throws.
  		if (msg.what == 1)
  		{
  				VnoteManager.postUpdateMessage((int[])msg.obj);
        		return;
      	}
	}
	
}
