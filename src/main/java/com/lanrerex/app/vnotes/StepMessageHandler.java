package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class StepMessageHandler extends Handler
{
	final VnoteManager owner;
	
	StepMessageHandler(VnoteManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		// Every message is forwarded regardless of what; arg1 carries the step.
		owner.handleStep(msg.arg1);
	}
	
}
