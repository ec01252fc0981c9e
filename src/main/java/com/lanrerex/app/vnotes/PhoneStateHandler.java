package com.lanrerex.app.vnotes;

import android.telephony.PhoneStateListener;

import com.lanrerex.integration.logging.Logger;

final class PhoneStateHandler extends PhoneStateListener
{
	final VnoteManager owner;
	
	PhoneStateHandler(VnoteManager owner) {
		this.owner = owner;
	}
	
	/* Inherited Javadoc */
	@Override
	public final void onCallStateChanged(final int state, final String incomingNumber)
	{			
		// The incoming number is written to the debug log along with the state.
		Logger.logDebug(6, "onCallStateChanged state=" + state + " number= " + incomingNumber);
		
		// This is the same path CallStateMessageHandler uses, with the state passed unchanged.
		VnoteManager.handleCallState(owner, state);
	}
	
}
