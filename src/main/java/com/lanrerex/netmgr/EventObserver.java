package com.lanrerex.netmgr;

import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;

/**
 * <p>
 *  Base for handlers that run after a scheduled delay
 *
 */
public abstract class EventObserver implements EventListener {

    /**Reference to events dispatcher instance */
	EventDispatcher bus;

    final StateMachine parent;

	/**
	 * Instantiates a new observer object
	 * @param parent Handler of the class that contains this observer
	 */
	public EventObserver(final StateMachine parent) {
		this.parent = parent;
	}

	/** Called when the scheduled event fires */
	public abstract void handle();

	/**
	 * Schedules {@link #handle()}, replacing any pending schedule
	 * @param msec Delay before the event fires
	 */
	public final void subscribe(final int msec) {

        // Cancelling first makes a new schedule replace a pending one rather than add to it.
        // register() must have run first, or bus is null.
        EventDispatcher.cancelTimers(3407873, (Object) this);
        bus.scheduleTimer(3407873, msec, this);
	}

	@Override
	public final void handleEvent(final int event, final Object caller, final int data, final int optionalData) {

		switch (event) {
		case 3407873:

			// Dispatched events may come from other observers. Only this observer's own event runs
			// handle().
			if (caller == this) {
				handle();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Registers object with the event dispatcher.
	 */
	public final void register() {
		bus = EventDispatcher.getInstance();
        bus.addListener(3407872, this);
	}
}
