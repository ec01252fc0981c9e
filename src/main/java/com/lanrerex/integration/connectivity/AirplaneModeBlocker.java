/*
 * Follows the system airplane-mode setting as a blocking channel. onReady stores the state machine
 * and reads AIRPLANE_MODE_ON. setBlocked then reacquires the slot when the mode is on and the
 * channel is inactive, or yields it when the mode is off and the channel is active. onSuspend
 * clears the stored state machine, so setBlocked and onResume do nothing until onReady runs again.
 */
package com.lanrerex.integration.connectivity;

import android.provider.Settings;

import com.lanrerex.blocking.BlockingStateMachine;
import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;

//class declaration
public final class AirplaneModeBlocker extends ChannelState
{
	//data attributes
	BlockingStateMachine listener = null;

	//method definitions

	public AirplaneModeBlocker() {
		super(2);
	}

	@Override
	public final String getName() {
		return "AirplaneBlocker";
	}

	@Override
	public final void onReady(BlockingStateMachine queue) {
		// perform initial check
		listener = queue;
		boolean active = false;
		try {
			// Any nonzero value counts as on, and a missing setting leaves active false, so the
			// channel is treated as unblocked.
			active = (0 != Settings.System.getInt(CM_App.getInstance().getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON));
		} catch(Settings.SettingNotFoundException e) {}
		setBlocked(active);
	}

	@Override
	public final void onSuspend() {
		listener = null;
	}

	@Override
	public final void onResume() {
		if(listener != null) {
			// log which radios are switched off by airplane mode
			String values_blocked = Settings.System.getString(CM_App.getInstance().getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_RADIOS);
			if(values_blocked != null) {
				Logger.logInfo(23, values_blocked);
			}
		}
	}

	public final void setBlocked(final boolean blocked) {
		if(listener != null) {
			if(!blocked && isActive()) {
				Logger.logInfo(23, "Off");
				listener.yieldSlot(this);
			}
			else if(blocked && !isActive()) {
				Logger.logInfo(23, "On");
				listener.reacquireSlot(this);
			}
		}
	}
}
