package com.lanrerex.blocking;

import com.lanrerex.integration.ChannelState;

/***
 * Event data passed along with a state machine transition.
 */
public final class QueuedEvent {

	QueuedEvent(BlockingStateMachine blocker, ChannelState slot) {
		this.owner = blocker;
		// The timer receives code unchanged when the StartTimer action runs. It stays 0 unless the
		// caller changes it.
		code = 0;
		this.slot = slot;
	}

	/***
	 * Value passed to the timer when this event starts it.
	 */
	public int code;

	/***
	 * The blocker that caused the event.
	 */
	public ChannelState slot;

	final BlockingStateMachine owner;

}
