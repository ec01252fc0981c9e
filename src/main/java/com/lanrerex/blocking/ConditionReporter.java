/*
 * Timer handler that unregisters inactive blockers' listener types from the network monitor and
 * clears started, so the next addObserver registers again; removeObserver schedules it once no
 * observers remain.
 */
package com.lanrerex.blocking;

import com.lanrerex.integration.connectivity.NetworkMonitor;

public final class ConditionReporter extends EventHandler {

	public ConditionReporter(BlockingStateMachine blocker, BlockingStateMachine target) {
		super(blocker);
		this.blocker3 = blocker;
		this.target = target;
		register();
	}

	BlockingStateMachine target;

	@Override
	public final void onBlockEvent() {

		// collect the types of inactive blockers
		int activeTypes = 0x00;
		if (!blocker3.connectivityListener.isActive()) {
			activeTypes = activeTypes | 1;
		}
		if (!blocker3.airplaneListener.isActive()) {
			activeTypes = activeTypes | 2;
		}
		if (!blocker3.emergencyListener.isActive()) {
			activeTypes = activeTypes | 4;
		}

		NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
		networkMonitor.unregister(activeTypes, target);

		// complete deactivation
		blocker3.started = false;
	}

	final BlockingStateMachine blocker3;
}
