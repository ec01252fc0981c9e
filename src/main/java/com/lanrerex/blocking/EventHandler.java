package com.lanrerex.blocking;

import com.lanrerex.core.EventManager;

/***
 * Base handler for the timer events, registered within the service blocking
 * manager.
 */
public abstract class EventHandler implements com.lanrerex.core.EventHandler {

	/***
	 * Creates a new event handler instance for the service blocker.
	 * 
	 * @param blocker
	 */
	public EventHandler(BlockingStateMachine blocker) {
		this.blocker = blocker;
	}

	EventManager eventBus;

	/***
	 * Processes an event from the event manager.
	 * 
	 * @param etype
	 *            Event type.
	 * @param token
	 *            Event processing handler.
	 * @param e
	 *            Additional event parameter.
	 * @param result
	 *            Additional event parameter.
	 */
	@Override
	public final void handleEvent(int etype, Object token, int e, int result) {
		switch (etype) {
		// Every handler registered under 3407872 may see each timer event. The token check keeps a
		// handler from reacting to another handler's timer.
		case 3407873:
			if (token == this) {
				onBlockEvent();
			}
			break;
		}
	}

	/***
	 * Handles events raised by the associated timer event.
	 */
	public abstract void onBlockEvent();

	/***
	 * Registers this handler with the event manager.
	 */
	public final void register() {
		// eventBus is set only here. unregister, scheduleEvent and cancelPending require register
		// to have run first.
		this.eventBus = EventManager.getInstance();
		this.eventBus.addHandler(3407872, this);
	}

	/**
	 * Removes this handler, its pending events and timers from the event
	 * manager.
	 */
	public final void unregister() {
		// Pending events and timers are removed before the handler, so none of them is delivered
		// afterwards.
		this.eventBus.removeEventsByTarget(this);
		this.eventBus.removeTimersFor(this);
		this.eventBus.removeHandler(3407872, this);
	}

	/***
	 * Starts or resets the associated service blocker timer.
	 * 
	 * @param timeout
	 *            Timer expiration time.
	 */
	public final void scheduleEvent(int timeout) {
		// The existing timer is removed first, so at most one timer is pending and each call
		// restarts it.
		this.eventBus.removeTimers(3407873, this);
		this.eventBus.scheduleTimer(3407873, timeout, this);
	}

	/***
	 * Stops the associated service blocker timer.
	 */
	public final void cancelPending() {
		this.eventBus.removeTimers(3407873, this);
	}

	final BlockingStateMachine blocker;

}
