package com.lanrerex.netmgr;

import com.lanrerex.integration.PowerStateMachine;

/**
 * State machine entry for delayed execution handling
 *
 */
public final class BlockRequest {

	// blocker that is requesting this action
	public PowerStateMachine blocker;

	/**
	 * Used as the timer delay by StartTimer. It is 0 when the request is created.
	 */
	public int stage;
    final StateMachine owner;

	/**
	 * Instantiates a new request entry
	 * @param owner a state machine instance in which this request is operating
	 * @param request blocker that is requesting this action
	 */
	BlockRequest(final StateMachine owner, final PowerStateMachine request) {
        this.owner = owner;
		stage = 0;
		blocker = request;
	}
}
