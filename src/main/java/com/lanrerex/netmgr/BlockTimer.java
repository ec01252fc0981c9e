package com.lanrerex.netmgr;

/**
 * <p>
 *  Timer for sending reset notification to state machine
 *
 */
public final class BlockTimer extends EventObserver {

    /**State machine to be reset */
	public StateMachine state;

	final StateMachine owner;

	/**
	 * Instantiates a timer object and registers it with the event dispatcher
	 * @param owner Handler of the class that contains this timer
	 * @param machine Target of supplied notification
	 */
	public BlockTimer(final StateMachine owner,
			final StateMachine machine) {
		super(owner);
		this.owner = owner;

		state = machine;
        register();
	}

	/**
	 * Called when the timer fires
	 * @see com.lanrerex.netmgr.EventObserver#handle()
	 */
	@Override
	public final void handle() {

        // A fired timer is the TimerFired event (7) for the target machine.
        state.sendReset();
	}
}
