package com.lanrerex.integration.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;

import com.lanrerex.blocking.BlockingStateMachine;
import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.logging.Logger;

/**
 * Implementation class for the DataRoaming blocking channel. While the network is
 * roaming and data roaming is not enabled by the user, this channel requests the slot.
 */
public final class DataRoamingBlocker extends ChannelState
{
	// data attributes
	BlockingStateMachine listener = null;
	boolean observing = false;
	RoamingObserver observer = null;

	public DataRoamingBlocker() {
		super(7);
	}

	@Override
	public final boolean accepts(ServiceListener service) {
		// no service is accepted by this blocker
		return false;
	}

	@Override
	public final String getName() {
		return "DataRoaming";
	}

	@Override
	public final void onReady(BlockingStateMachine l) {
		// save queue in local member
		listener = l;
		// perform status detection
		ConnectivityManager conn = (ConnectivityManager)CM_App.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conn != null) {
			// The network type passed here is the queue's blocker id. A null NetworkInfo leaves
			// the slot state as it is.
			NetworkInfo info = conn.getNetworkInfo(listener.getBlockerId());
			if(info != null) {
				if(info.isRoaming())
					setBlocked(true);
				else
					setBlocked(false);
			}
		}
	}

	@Override
	public final void onSuspend() {
		// remove active listener objects
		listener = null;
	}

	@Override
	public final void onResume() {
		if(listener != null) {
		}
	}

	/**
	 * True means roaming. While roaming, an observer watches all secure settings so that a change
	 * to the data roaming switch runs onReady again. Leaving roaming removes the observer and
	 * yields the slot.
	 */
	public final void setBlocked(final boolean blocked) {
		if(listener != null) {
			if(!blocked) {
				// remove the observer
				if(observer != null) {
					CM_App.getInstance().getApplicationContext().getContentResolver().unregisterContentObserver(observer);
					observer = null;
				}
				// if we are running...yield the slot
				if(isActive()) {
					Logger.logInfo(23, "Off");
					listener.yieldSlot(this);
				}
			}
			else if(blocked) {
				// add observer to get update when this state changes
				if(observer == null) {
					// The observer is created only when none exists, so repeated calls while
					// roaming never register it twice.
					observer = new RoamingObserver(this, new Handler());
					CM_App.getInstance().getApplicationContext().getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, observer);
				}
				if(!isActive()) {
					// user must enable for the Data Roaming to be enabled
					int enabled = 0;
					// A missing setting counts as 0, which means data roaming is disabled, so the
					// slot is taken.
					try {
						enabled = Settings.Secure.getInt(CM_App.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.DATA_ROAMING);
					} catch(Settings.SettingNotFoundException e) {}
					// roaming, but data roaming is not enabled: take the slot
					if(enabled == 0) {
						Logger.logInfo(23, "Not Enabled");
						listener.reacquireSlot(this);
					}
					else {
						Logger.logInfo(23, "Enabled");
					}
				}
			}
		}
	}
}
