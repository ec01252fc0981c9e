package com.lanrerex.netmgr;

/**
 * Note the field roles: target is the action number to perform and action is the next state.
 */
public final class Transition {
	/** Action to perform */
	public int target;
	/** State entered after the transition */
	public int action;

	final StateMachine owner;

	Transition(final StateMachine owner,
			final int target, final int action) {

		this.owner = owner;

		this.target = target;
		this.action = action;
	}

}
