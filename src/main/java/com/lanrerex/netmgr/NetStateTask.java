package com.lanrerex.netmgr;

import com.lanrerex.integration.network.NetworkStateMonitor;

/**
 * Task that removes the network state listeners of the monitor.
 */ 
public final class NetStateTask extends EventObserver {
	/** Reference back to the parent. */
	final NetMonitor owner;

	/** Monitor whose listeners get removed. */
	NetMonitor target;
	
	/**
	 * Constructor.
	 * @param root - a reference to the parent.
	 * @param loop - monitor whose listeners get removed.
	 */
	public NetStateTask(NetMonitor root, NetMonitor loop) {
		super(root);
		//
		// Store the reference to the parent.
		//
		owner = root;
		//
		// Store the target.
		//
		target = loop;
		//
		// Register the network state task.
		//
		register();
	}
	
	/**
	 * Removes the listeners of the handlers in state 3 and clears the scheduled flag.
	 */	
	@Override
	public final void handle() {
		// Bits 1, 2 and 4 select the wifi, airplane and service-state listeners; only handlers in
		// state 3 are removed, so for example wifi and service state in state 3 give 5.
		int uses = (owner.wifiHandler.state == 3 ? 1 : 0);
   		uses |= (owner.airplaneHandler.state == 3 ? 2 : 0);
   		uses |= (owner.serviceStateHandler.state == 3 ? 4 : 0);
		NetworkStateMonitor.getInstance().removeListener(uses, target);
		// Clearing the flag lets the next initialize() register the listeners again.
		target.scheduled = false;
	}
}
