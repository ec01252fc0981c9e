/*
 * Holds a request's priority, its owning state machine (null until set) and its waiting
 * activators.
 */
package com.lanrerex.blocking;

import java.util.Vector;

public final class BlockRequest {
	public BlockRequest(int type) {
		priority = type;
		owner = null;
		waiters = new Vector();
		manager = NetManager.getInstance();
	}

	int priority;

	BlockingStateMachine owner;

	Vector waiters;

	NetManager manager;
}
