package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class CallStateMessageHandler extends Handler
{
	final VnoteManager owner;
	
	CallStateMessageHandler(VnoteManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		// arg1 carries the call state, the same value PhoneStateHandler passes directly.
		VnoteManager.handleCallState(owner, msg.arg1);
	}
	
}
