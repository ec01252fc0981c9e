package com.lanrerex.app.vnotes;

import android.os.Handler;
import android.os.Message;

import com.lanrerex.integration.upgrade.UpgradeInfo;

final class UpgradeMessageHandler extends Handler
{
	final VnoteManager owner;
	
	UpgradeMessageHandler(VnoteManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Only what 0 is handled; obj must be an UpgradeInfo, and arg1 is passed along with it.
		if (msg.what == 0) {
			owner.onResult((UpgradeInfo)msg.obj, msg.arg1);
	    }
	}
	
}
