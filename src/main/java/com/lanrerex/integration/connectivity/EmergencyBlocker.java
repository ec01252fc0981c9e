/*
 * Reports emergency-only telephony service as a blocking channel. onReady reads the service state
 * once and passes the result to setBlocked. setBlocked acquires the slot when service is
 * emergency-only and the channel is inactive, and yields the slot and suspends when service is
 * back and the channel is active. onSuspend clears the stored state machine, so later setBlocked
 * calls do nothing.
 */
package com.lanrerex.integration.connectivity;

import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lanrerex.blocking.BlockingStateMachine;
import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;

//class declaration
public final class EmergencyBlocker extends ChannelState
{
	//data attributes
	BlockingStateMachine listener = null;

	//method definitions

	public EmergencyBlocker() {
		super(3);
	}

	@Override
	public final String getName() {
		return "Emergency";
	}

	@Override
	public final void onReady(BlockingStateMachine queue) {
		listener = queue;
		// The device's service state (API 26+); without one it counts as not emergency-only.
		TelephonyManager tm = (TelephonyManager)CM_App.getInstance().getApplicationContext().getSystemService("phone");
		ServiceState state = (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? tm.getServiceState() : null;
		if(state != null && state.getState() == ServiceState.STATE_EMERGENCY_ONLY)
			setBlocked(true);
		else
			setBlocked(false);
	}

	@Override
	public final void onSuspend() {
		listener = null;
	}

	@Override
	public final void onResume() {
		if(listener != null) {
		}
	}

	public final void setBlocked(final boolean blocked) {
		if(listener != null) {
			// Only a change of state acts: calling with true while already active, or with false
			// while inactive, logs nothing and leaves the slot as it is.
			if(!blocked && isActive()) {
				Logger.logInfo(23, "Off");
				listener.yieldSlotAndSuspend(this);
			}
			else if(blocked && !isActive()) {
				Logger.logInfo(23, "On");
				listener.acquireSlot(this);
			}
		}
	}
}
