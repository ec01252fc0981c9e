package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

final class ProgressMessageHandler extends Handler
{
	final VnoteManager owner;
	
	ProgressMessageHandler(VnoteManager owner) {
		this.owner = owner;
	}
	
	 @Override
	 public final void handleMessage(Message msg) {
		 // Every message is forwarded regardless of what; arg1 carries the progress value.
		 owner.handleProgress(msg.arg1);
	}
	
}
