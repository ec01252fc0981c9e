/*
 * Calls back into its DataRoamingBlocker on each content change, rerunning onReady with the
 * blocker's current state machine so the roaming state is checked again.
 */
package com.lanrerex.integration.connectivity;

import android.database.ContentObserver;
import android.os.Handler;

final class RoamingObserver extends ContentObserver
{
	final DataRoamingBlocker owner;
	public RoamingObserver(DataRoamingBlocker owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}
	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}
	@Override
	public void onChange(boolean s) {
		super.onChange(s);
		owner.onReady(owner.listener);
	}
}
