package com.lanrerex.blocking;

/***
 * A state machine transition: the action to perform and the next state.
 */
public final class Transition {

	/**
	 * event here is the action code performed. The triggering event is given by the index in the
	 * transitions table.
	 */
	Transition(BlockingStateMachine blocker, int event, int newState) {
		this.owner = blocker;
		this.event = event;
		this.nextState = newState;
	}

	/***
	 * The next suspend state after transition
	 */
	public int nextState;

	/***
	 * Action code performed on the transition.
	 */
	public int event;

	final BlockingStateMachine owner;
}
