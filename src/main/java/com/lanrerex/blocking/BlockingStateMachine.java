package com.lanrerex.blocking;

import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.app.IntentHandler;
import com.lanrerex.integration.connectivity.AirplaneModeBlocker;
import com.lanrerex.integration.connectivity.EmergencyBlocker;
import com.lanrerex.integration.connectivity.NetworkMonitor;
import com.lanrerex.integration.connectivity.NoSignalFeature;
import com.lanrerex.integration.logging.Logger;

import java.util.Vector;

/***
 * Represents a service suspend state machine contract.
 */
public abstract class BlockingStateMachine implements IntentHandler {
	/***
	 * The service blocker, represented by the state machine.
	 */
	protected int blockerId;

	/***
	 * Current blocker state value;
	 */
	protected int currentState;

	/***
	 * The complete service blockers list for the state machine
	 */
	protected ChannelState slots[];

	/***
	 * The transitions set, defined by the state machine, indexed by
	 * state * 8 + event.
	 */
	public Transition transitions[] = new Transition[] {
			new Transition(this, 12, 0), new Transition(this, 1, 3),
			new Transition(this, 5, 1), new Transition(this, 12, 0),
			new Transition(this, 3, 3), new Transition(this, 3, 0),
			new Transition(this, 3, 2), new Transition(this, 12, 0),
			new Transition(this, 3, 1), new Transition(this, 8, 3),
			new Transition(this, 4, 1), new Transition(this, 9, 0),
			new Transition(this, 8, 3), new Transition(this, 10, 3),
			new Transition(this, 6, 2), new Transition(this, 1, 3),
			new Transition(this, 1, 3), new Transition(this, 1, 3),
			new Transition(this, 5, 1), new Transition(this, 2, 0),
			new Transition(this, 1, 3), new Transition(this, 3, 2),
			new Transition(this, 12, 2), new Transition(this, 12, 2),
			new Transition(this, 3, 3), new Transition(this, 3, 3),
			new Transition(this, 3, 3), new Transition(this, 2, 0),
			new Transition(this, 3, 3), new Transition(this, 3, 3),
			new Transition(this, 3, 3), new Transition(this, 12, 3) };

	/***
	 * Timer handler that raises the TimerFired event.
	 */
	protected BlockEventHandler blockingHandler;

	/***
	 * Registered service blocking requests for the state machine.
	 */
	protected Vector requests;

	/***
	 * Requests that are waiting for this state machine to serve them.
	 */
	protected Vector observers;

	/***
	 * Object that manages the operation requests dispatching routine.
	 */
	protected NetManager dispatcher;

	/***
	 * Timer handler that unregisters the network monitor listeners once no
	 * observers are left.
	 */
	protected ConditionReporter reporter;

	/***
	 * State machine notifications status indicator.
	 */
	protected boolean started;

	/***
	 * Number of blocker slots.
	 */
	protected static final int MAXBLOCKERS = 11;

	protected AirplaneModeBlocker airplaneListener;

	protected NoSignalFeature connectivityListener;

	protected EmergencyBlocker emergencyListener;

	/***
	 * State values.
	 */
	protected static final int Avail = 0;

	/**
	 * These values are also slot states. findIdleSlot treats a slot in state 0 as the one in
	 * charge.
	 */
	protected static final int Unavail = 3;

	/***
	 * Initializes the instance of the state machine.
	 * 
	 * @param blockerType
	 *            Type of the service blocker, handled by the state machine.
	 */
	protected BlockingStateMachine(int blockerType) {
		// store actual service blocker type
		blockerId = blockerType;
		currentState = 0;
		// create state machine slots
		slots = new ChannelState[MAXBLOCKERS];
		requests = new Vector();
		observers = new Vector();
		dispatcher = NetManager.getInstance();
		// ConditionReporter registers itself with the event manager as soon as it is constructed.
		reporter = new ConditionReporter(this, this);
		started = false;
	}

	/***
	 * Computes the service availability state of the state machine.
	 * 
	 * @return Resource id of the first available blocker, 0 if none.
	 */
	public final int computeState() {
		// Returns 0 when no slot is in state 0, because findIdleSlot then returns MAXBLOCKERS.
		int state = 0;
		int active = findIdleSlot(0);
		if (active >= MAXBLOCKERS || slots[active] == null) {
			if (MAXBLOCKERS != active) {
				state = 121;
			}
		} else {
			state = slots[active].getResourceId();
		}
		return state;
	}

	/***
	 * Compute the next availability state of the state machine.
	 * 
	 * @return Resource id of the second available blocker, 0 if none.
	 */
	public final int computeNextState() {
		// If no slot is idle, the search starts at MAXBLOCKERS + 1. findIdleSlot then returns
		// MAXBLOCKERS and the result is 0.
		int next = findIdleSlot(findIdleSlot(0) + 1);
		int state = 0;
		if (next >= MAXBLOCKERS || slots[next] == null) {
			if (MAXBLOCKERS != next) {
				state = 121;
			}
		} else {
			state = slots[next].getResourceId();
		}
		return state;
	}

	/***
	 * Provides the service blocker type handled by the state machine.
	 * 
	 * @return The service blocker type.
	 */
	public final int getBlockerId() {
		return blockerId;
	}

	/***
	 * Registers an availability state change requester.
	 * 
	 * @param request
	 *            Observer object to be registered.
	 */
	public final void addObserver(BlockRequest request) {
		// Cancels the reporter's timer, so a pending unregister cannot fire while an observer is
		// present.
		reporter.cancelPending();
		// try to find existing object
		int first = observers.size() - 1;
		boolean exists = false;
		// Matches by identity, so adding the same request twice keeps one entry.
		for (; !exists && first >= 0; --first) {
			if ((BlockRequest) observers.elementAt(first) == request) {
				exists = true;
			}
		}
		if (!exists) {
			observers.addElement(request);
		}
		// The first observer after construction, or after the reporter has reset started,
		// re-initializes the slots. Slot 0 is not made available on this path.
		if (!started) {
			// init slots unconditionally
			started = true;
			resetSlots(false);
			// register base availability listener
			NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
			networkMonitor.register(15, this);
		}
	}

	/***
	 * Removes an availability observer from the state machine.
	 * 
	 * @param request
	 *            The availability observer to be removed.
	 */
	public final void removeObserver(BlockRequest request) {
		// find registered object
		for (int first = observers.size() - 1; first >= 0; --first) {
			if ((BlockRequest) observers.elementAt(first) == request) {
				// remove observer from list
				observers.remove(first);
				break;
			}
		}
		// Also schedules when the request was not found but the list is already empty.
		if (observers.size() == 0) {
			// schedule the reporter's timer
			reporter.scheduleEvent(30);
		}
	}

	/***
	 * Removes a request from the state machine.
	 */
	public final void removeRequest(BlockRequest request) {
		// find registered object
		boolean registered = false;
		// Removes at most one matching entry, searching from the end.
		for (int first = requests.size() - 1; !registered && first >= 0; --first) {
			if ((BlockRequest) requests.elementAt(first) == request) {
				registered = true;
				// remove request from list
				requests.remove(first);
			}
		}
	}

	/***
	 * Registers a request with the state machine.
	 * 
	 * @param request
	 *            Requester, providing availability change notifications.
	 * 
	 * @return The current state, as computed by computeState().
	 */
	public final int addRequest(BlockRequest request) {
		// try to find existing object
		int first = requests.size() - 1;
		boolean exists = false;
		for (; !exists && first >= 0; --first) {
			if ((BlockRequest) requests.elementAt(first) == request) {
				exists = true;
			}
		}
		if (false == exists) {
			requests.addElement(request);
		}
		// Returns the current state even when the request was already registered.
		return computeState();
	}

	/***
	 * Activates a blocker when the machine is available or the blocker can
	 * take over, and raises the Suspend event.
	 * 
	 * @param slot
	 *            The blocker to activate.
	 */
	public final void acquireSlot(ChannelState slot) {
		// The slot may take over when the machine is available, or when it sits in an earlier slot
		// than the current idle one. Otherwise it is sent event 2 and the machine state is left
		// unchanged.
		boolean allowed = currentState == Avail || tryPreempt(slot);
		if (allowed) {
			slot.handleEvent(0, this);
			applyTransition(6, null);
		} else {
			slot.handleEvent(2, this);
		}
	}

	/***
	 * Releases a blocker; hands over to the next active blocker or raises
	 * the NoBlocks event when none is left.
	 * 
	 * @param slot
	 *            The blocker to release.
	 */
	public final void yieldSlot(ChannelState slot) {
		// The state is read before event 1 is sent, because handling that event may change it.
		// Handover happens only if this slot was the idle one.
		int state = slot.state;
		slot.handleEvent(1, this);
		if (state == Avail) {
			int slotIndex = indexOfSlot(slot);
			Logger.assertTrue(slotIndex < MAXBLOCKERS);

			// try to activate another blocker
			for (int i = slotIndex + 1; i < MAXBLOCKERS; i++) {
				if (slots[i] != null && slots[i].isActive()) {
					slots[i].handleEvent(0, this);
					return;
				}
			}
			// no active resources found
			QueuedEvent queued = new QueuedEvent(this, slot);
			// No later slot is active, so NoBlocks is raised. The queued event carries code 0.
			applyTransition(3, queued);
		}
	}

	/***
	 * Releases a blocker; hands over to the next active blocker and raises
	 * the Activated event, or raises NoBlocks when none is left.
	 * 
	 * @param slot
	 *            The blocker to release.
	 */
	public final void yieldSlotAndSuspend(ChannelState slot) {
		int state = slot.state;
		slot.handleEvent(1, this);
		if (state == Avail) {
			int slotIndex = indexOfSlot(slot);
			Logger.assertTrue(slotIndex < MAXBLOCKERS);

			// try to activate another blocker
			for (int i = slotIndex + 1; i < MAXBLOCKERS; i++) {
				if (slots[i] != null && slots[i].isActive()) {
					slots[i].handleEvent(0, this);
					// Unlike yieldSlot, the handover here also raises Activated.
					applyTransition(0, null);
					return;
				}
			}
			// no active resources found
			QueuedEvent queued = new QueuedEvent(this, slot);
			applyTransition(3, queued);
		}
	}

	/***
	 * Activates a blocker and raises the BlockNow event; resumes the blocker
	 * when the machine was unavailable.
	 * 
	 * @param slot
	 *            The blocker to activate.
	 */
	public final void reacquireSlot(ChannelState slot) {
		// The state is captured before the transition, so resume depends on the state before
		// BlockNow was applied.
		int oldState = currentState;
		boolean allowed = oldState == Avail || tryPreempt(slot);
		if (allowed) {
			slot.handleEvent(0, this);
			applyTransition(1, null);
		} else {
			slot.handleEvent(2, this);
		}
		// resume underlying service blocker
		if (Unavail == oldState) {
			slot.onResume();
		}
	}

	/***
	 * Resets all blockers and starts accepting related events.
	 */
	protected final void resetSlots(boolean makeActive) {
		// deactivate all service blockers
		for (int i = 0; i < MAXBLOCKERS; i++) {
			if (slots[i] != null) {
				slots[i].state = Unavail;
			}
		}
		// initialize state
		currentState = Avail;
		if (null != slots[0] && makeActive) {
			slots[0].state = Avail;
			currentState = Unavail;
		}
		// create timer handler
		blockingHandler = new BlockEventHandler(this, this);
		// activate registered blockers
		for (int i = 0; i < MAXBLOCKERS; i++) {
			if (slots[i] != null) {
				// onReady runs only after all slot and machine states are final.
				slots[i].onReady(this);
			}
		}
	}

	/***
	 * Shuts down all active service blockers related to the state machine.
	 */
	protected final void shutdown() {
		// The reporter's timer is removed first, so it cannot fire during shutdown.
		reporter.unregister();
		applyTransition(4, null);
		// shutdown all service blockers
		for (int i = 0; i < MAXBLOCKERS; i++) {
			if (null != slots[i]) {
				slots[i].onSuspend();
			}
		}
		// The handler is unregistered only after the Shutdown transition, whose actions may still
		// use the timer.
		blockingHandler.unregister();
	}

	/***
	 * Raises the TimerFired event.
	 */
	protected final void onTimerFired() {
		applyTransition(7, null);
	}

	/***
	 * Initializes the service blockers of the state machine.
	 */
	public abstract void startMonitoring();

	/***
	 * Shuts down the state machine and releases its blockers.
	 */
	public abstract void stopMonitoring();

	/***
	 * Dispatches a command to a blocker; the base implementation handles
	 * none.
	 */
	public boolean handleCommand(ServiceListener listener, int opCode) {
		return false;
	}

	/***
	 * Determines if a suspend service is active in this state for the specified
	 * operation.
	 * 
	 * @param opCode
	 *            Operation to be checked.
	 */
	public abstract boolean isAllowedInState(int opCode);

	/***
	 * Lets a blocker in an earlier slot take over from the first available
	 * blocker.
	 * 
	 * @param blocker
	 *            The blocker that asks to take over.
	 * 
	 * @return If true, the available blocker was told to step back.
	 */
	private boolean tryPreempt(ChannelState blocker) {
		// Lower index wins. For example, a blocker in slot 1 makes an idle slot 6 step back with
		// event 3. Both the caller's slot and an idle slot must exist.
		int slot = indexOfSlot(blocker);
		Logger.assertTrue(slot < MAXBLOCKERS);
		// find active blocking
		int i = findIdleSlot(0);
		Logger.assertTrue(i < MAXBLOCKERS);
		// replace active blocker
		if (slot < i) {
			slots[i].handleEvent(3, this);
			return true;
		}
		return false;
	}

	/***
	 * Finds the slot for a specific service blocker.
	 */
	private int indexOfSlot(ChannelState blocker) {
		// Compares by identity. Returns MAXBLOCKERS when the blocker has no slot.
		int slot = 0;
		for (; slot < MAXBLOCKERS; slot++) {
			if (slots[slot] != null && blocker == slots[slot]) {
				return slot;
			}
		}
		return MAXBLOCKERS;
	}

	/***
	 * Clears the slot that holds the given blocker.
	 * 
	 * @param blocker
	 *            The blocker to remove.
	 */
	public final void releaseSlot(ChannelState blocker) {
		int slot = indexOfSlot(blocker);
		// Releasing a blocker with no slot does nothing.
		if (slot < MAXBLOCKERS) {
			slots[slot] = null;
		}
	}

	/***
	 * Assigns a slot to a blocker object.
	 */
	public final void assignSlot(ChannelState slot, int index) {
		// index is the slot priority used by findIdleSlot and tryPreempt.
		Logger.assertTrue(index >= 0 && index <= MAXBLOCKERS);
		// store blocker in slot
		slots[index] = slot;
	}

	/***
	 * Finds the first slot, starting at the given index, whose blocker is in
	 * state 0.
	 * 
	 * @return The slot index, or MAXBLOCKERS if there is none.
	 */
	private int findIdleSlot(int startIndex) {
		// A start index at or past MAXBLOCKERS returns MAXBLOCKERS at once.
		int idle = startIndex;
		while (idle < MAXBLOCKERS) {
			if (null != slots[idle]) {
				if (slots[idle].state == Avail) {
					return idle;
				}
			}
			++idle;
		}
		return MAXBLOCKERS;
	}

	/***
	 * Notifies the dispatcher about changes in availability of a blocker
	 * type.
	 */
	public final void notifyAvailability(int blockType, boolean available) {
		if (available) {
			dispatcher.post(11, blockerId, blockType);
		} else {
			dispatcher.post(12, blockerId, blockType);
		}
	}

	/***
	 * Publishes the block changes to all registered requests.
	 */
	public final void notifyRequests() {
		int state = 0;
		// Only requests owned by this machine are notified, and only their first waiter. An owned
		// request without waiters trips the assertion.
		for (int slot = 0; slot < requests.size(); ++slot) {
			BlockRequest request = (BlockRequest) requests.elementAt(slot);
			state = computeState();
			if (request.owner == this) {
				if (request.waiters.size() > 0) {
					NetActivator activator = (NetActivator) request.waiters
							.elementAt(0);
					activator.onStopped(request.owner.computeState());
				} else {
					Logger.assertTrue(false);
				}
			}
		}
	}

	/***
	 * Takes over all observers and informs them about the current state.
	 */
	public final void activateObservers() {
		// Announces the takeover before moving the observers.
		NetManager dispatcher = NetManager.getInstance();
		dispatcher.post(13, blockerId, 0);
		for (int slot = 0; slot < observers.size(); ++slot) {
			BlockRequest request = (BlockRequest) observers.elementAt(slot);
			if (request.owner != this) {
				if (null != request.owner) {
					// The request is removed from its previous owner, so it stays registered with
					// one machine at a time.
					request.owner.removeRequest(request);
				}
				request.owner = this;
				// registers an availability requester
				if (null != request.owner && request.waiters.size() > 0) {
					NetActivator listener = (NetActivator) request.waiters
							.elementAt(0);
					int state = request.owner.addRequest(request);
					listener.onStopped(state);
				}
			}
		}
	}

	/**
	 * Change state with new event.
	 */
	private void applyTransition(int newEvent, QueuedEvent event) {
		// set state machine variables
		int oldState = currentState;
		// The table holds 4 states times 8 events, with index = state * 8 + event. For example,
		// Available (0) + Suspend (6) gives entry 6, which is NoAction and moves to Suspended (2).
		Transition transition = transitions[oldState * 8 + newEvent];
		currentState = transition.nextState;
		// log transition
		Logger.logDebug(12, "%s + %s -> %s, %s",
				new Object[] { stateName(oldState),
						eventName(newEvent), stateName(currentState),
						actionName(transition.event) });
		// perform action
		performAction(transition.event, event);
		// Requests are notified after every transition, once the action has completed.
		notifyRequests();
	}

	/**
	 * Logs and performs an action.
	 */
	private void dispatchAction(int actionType, QueuedEvent event) {
		Logger.logDebug(12, "%s", actionName(actionType));
		performAction(actionType, event);
	}

	/**
	 * Perfom action.
	 */
	private void performAction(int actionType, QueuedEvent event) {
		// Composite actions expand into basic ones. RestartTimer is StopTimer then StartTimer, and
		// StopTimerCloseUc is StopTimerClose then UnavailComplete. CloseNetwork, LastBlocker and
		// NoAction do nothing here.
		switch (actionType) {
		case 0:
		case 2:
		case 3:
			break;
		case 4:
			// stop and start timers
			dispatchAction(6, event);
			dispatchAction(5, event);
			break;
		case 7:
			// stop timer and close network
			dispatchAction(6, event);
			dispatchAction(0, event);
			break;
		case 6:
			// stop timer
			blockingHandler.cancelPending();
			break;
		case 5:
			// start timer for scheduled event
			blockingHandler.scheduleEvent(event.code);
			break;
		case 8:
			// stop timer, close active network and close UC
			dispatchAction(7, event);
			dispatchAction(11, event);
			break;
		case 9:
			// stop timer and report of last Blocker
			dispatchAction(6, event);
			dispatchAction(2, event);
			break;
		case 10:
			// stop timer and close UC
			dispatchAction(6, event);
			dispatchAction(11, event);
			break;
		case 11:
			// resume the first available blocker and every later active one
			int index = findIdleSlot(0);
			// UnavailComplete requires an idle slot. It resumes that slot and every active slot
			// after it.
			Logger.assertTrue(index < MAXBLOCKERS);
			Logger.assertTrue(slots[index] != null);
			slots[index].onResume();
			for (int i = index + 1; i < MAXBLOCKERS; i++) {
				if (slots[i] != null && slots[i].isActive()) {
					slots[i].onResume();
				}
			}
			break;
		case 1:
			// close network and close UC
			dispatchAction(0, event);
			dispatchAction(11, event);
			break;
		default:
			// Unknown codes, including Unexpected (12), have no effect.
			Logger.assertTrue(true);
			break;
		}

	}

	/**
	 * Returns service state.
	 */
	private static String stateName(int stateType) {
		String name = "undef";
		switch (stateType) {
		case 0:
			name = "Available";
			break;
		case 1:
			name = "Deactivate";
			break;
		case 2:
			name = "Suspended";
			break;
		case 3:
			name = "Unavailable";
			break;
		}
		return name;
	}

	/**
	 * Returns event that caused state transition.
	 */
	private static String eventName(int eventType) {
		String name = "undef";
		switch (eventType) {
		case 0:
			name = "Activated";
			break;
		case 3:
			name = "NoBlocks";
			break;
		case 1:
			name = "BlockNow";
			break;
		case 2:
			name = "DelayedBlock";
			break;
		case 4:
			name = "Shutdown";
			break;
		case 7:
			name = "TimerFired";
			break;
		case 5:
			name = "SocketsClosed";
			break;
		case 6:
			name = "Suspend";
			break;
		}
		return name;
	}

	/**
	 * Returns action that is performed on transition.
	 */
	private static String actionName(int actionType) {
		String name = "undef";
		switch (actionType) {
		case 0:
			name = "CloseNetwork";
			break;
		case 1:
			name = "CloseUc";
			break;
		case 2:
			name = "LastBlocker";
			break;
		case 3:
			name = "NoAction";
			break;
		case 4:
			name = "RestartTimer";
			break;
		case 5:
			name = "StartTimer";
			break;
		case 6:
			name = "StopTimer";
			break;
		case 7:
			name = "StopTimerClose";
			break;
		case 8:
			name = "StopTimerCloseUc";
			break;
		case 9:
			name = "StopTimerLast";
			break;
		case 10:
			name = "StopTimerUc";
			break;
		case 11:
			name = "UnavailComplete";
			break;
		case 12:
			name = "Unexpected";
			break;
		}
		return name;
	}
}
