package com.lanrerex.blocking;

/***
 * Timer handler that raises the TimerFired event on its state machine.
 */
public final class BlockEventHandler extends EventHandler {

	public BlockEventHandler(BlockingStateMachine blocker, BlockingStateMachine owner) {
		super(blocker);
		this.blocker2 = blocker;
		this.owner = owner;
		// Each new handler registers itself at once, and resetSlots builds a new one on every
		// call.
		register();
	}

	/***
	 * The associated service blocking engine.
	 */
	public BlockingStateMachine owner;

	/***
	 * Moves the timer event handling to the associated service blocking
	 * engine.
	 */
	@Override
	public final void onBlockEvent() {
		// Expiry of the timer raises TimerFired (7) on the owning machine.
		owner.onTimerFired();
	}

	final BlockingStateMachine blocker2;

}
