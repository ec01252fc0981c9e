package com.lanrerex.netmgr;

import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.integration.CommandListener;
import com.lanrerex.integration.PowerStateMachine;
import com.lanrerex.integration.app.IntentHandler;
import com.lanrerex.integration.diagnostics.DebugLog;

/**
 * Table-driven state machine with 4 states and 8 input events. It controls up to 10 prioritized
 * blockers; a lower slot index has higher priority.
 */
public abstract class StateMachine implements IntentHandler {

    /** Timer used for delaying reset */
    protected BlockTimer timer;

    /** State transitions matrix, 8 input events per state */
    public Transition[] transitions = {

        // STATE 0, Available
        new Transition(this, 12, 0), // Activated
        new Transition(this, 1, 3), // BlockNow
        new Transition(this, 5, 1), // DelayedBlock
        new Transition(this, 12, 0), // NoBlocks
        new Transition(this, 3, 3), // Shutdown
        new Transition(this, 3, 0), // SocketsClosed
        new Transition(this, 3, 2), // Suspend
        new Transition(this, 12, 0), // TimerFired

        // STATE 1, Deactivate
        new Transition(this, 3, 1), // Activated
        new Transition(this, 8, 3), // BlockNow
        new Transition(this, 4, 1), // DelayedBlock
        new Transition(this, 9, 0), // NoBlocks
        new Transition(this, 8, 3), // Shutdown
        new Transition(this, 10, 3), // SocketsClosed
        new Transition(this, 6, 2), // Suspend
        new Transition(this, 1, 3), // TimerFired

        // STATE 2, Suspended
        new Transition(this, 1, 3), // Activated
        new Transition(this, 1, 3), // BlockNow
        new Transition(this, 5, 1), // DelayedBlock
        new Transition(this, 2, 0), // NoBlocks
        new Transition(this, 1, 3), // Shutdown
        new Transition(this, 3, 2), // SocketsClosed
        new Transition(this, 12, 2), // Suspend
        new Transition(this, 12, 2), // TimerFired

        // STATE 3, Unavailable
        new Transition(this, 3, 3), // Activated
        new Transition(this, 3, 3), // BlockNow
        new Transition(this, 3, 3), // DelayedBlock
        new Transition(this, 2, 0), // NoBlocks
        new Transition(this, 3, 3), // Shutdown
        new Transition(this, 3, 3), // SocketsClosed
        new Transition(this, 3, 3), // Suspend
        new Transition(this, 12, 3), // TimerFired
    };

    /** ID of the state machine */
    protected int stateId;

    /** Current state of the state machine */
    protected int currentState;

    /** Blockers handled by this instance, indexed by priority */
    protected PowerStateMachine[] blockers;

    /**
     * Instantiates a state machine
     * 
     * @param stateId state machine Id
     */
    protected StateMachine(final int stateId) {

        this.stateId = stateId;
        currentState = 0;
        blockers = new PowerStateMachine[10];
    }

    /**
     * Applies an input event to the current state and performs the resulting
     * action.
     *
     * @param inputEvent Event to be processed
     * 
     * @param source block request value, may be <code>null</code>
     */
    private void transition(final int inputEvent, final BlockRequest source) {

        final int s = currentState;
        // Out-of-range states or events are not checked here. currentState must stay within 0..3
        // and inputEvent within 0..7.
        final Transition t = transitions[(s * 8 + inputEvent)];
        // The state is changed before the action runs, so performAction and refresh() already see
        // the new state.
        currentState = t.action;

        String eventName;
        switch (inputEvent) {
            case 0:
                eventName = "Activated";
                break;
            case 1:
                eventName = "BlockNow";
                break;
            case 2:
                eventName = "DelayedBlock";
                break;
            case 3:
                eventName = "NoBlocks";
                break;
            case 4:
                eventName = "Shutdown";
                break;
            case 5:
                eventName = "SocketsClosed";
                break;
            case 6:
                eventName = "Suspend";
                break;
            case 7:
                eventName = "TimerFired";
                break;
            default:
                eventName = "undef";
        }

        DebugLog.logDebug(12, "%s + %s -> %s, %s", stateName(s),
                eventName, stateName(currentState),
                actionName(t.target));

        performAction(t.target, source);
        refresh();
    }

    /**
     * Retrieves first blocker in state 0 at or after the supplied index
     * 
     * @param index Index to start searching from
     * 
     * @return Index of the found blocker, or 10 if no such entry exists
     */
    private int indexOfFirstActive(int index) {

        int result = 0;
        // A blocker counts as active only in state 0. Returns 10 when none is active, and callers
        // treat 10 as "none".
        for (; index < 10; ++index) {
            if (blockers[index] != null) {
                if (blockers[index].state == 0) {
                    result = index;
                    return result;
                }
            }
        }
        result = 10;

        return result;
    }

    private void executeAction(final int actionNumber, final BlockRequest source) {

        DebugLog.logDebug(12, "%s", actionName(actionNumber));
        performAction(actionNumber, source);
        
    }

    private static String actionName(final int actionNumber) {

        String result;

        switch (actionNumber) {
            case 0:
                result = "CloseNetwork";
                break;

            case 1:
                result = "CloseUc";
                break;

            case 2:
                result = "LastBlocker";
                break;

            case 3:
                result = "NoAction";
                break;

            case 4:
                result = "RestartTimer";
                break;

            case 5:
                result = "StartTimer";
                break;

            case 6:
                result = "StopTimer";
                break;

            case 7:
                result = "StopTimerClose";
                break;

            case 8:
                result = "StopTimerCloseUc";
                break;

            case 9:
                result = "StopTimerLast";
                break;

            case 10:
                result = "StopTimerUc";
                break;

            case 11:
                result = "UnavailComplete";
                break;

            case 12:
                result = "Unexpected";
                break;

            default:
                result = "undef";
        }

        return result;
    }

    /**
     * Composite actions run their parts in order, each logged through executeAction. For example,
     * RestartTimer stops the timer before starting it again.
     */
    private void performAction(final int actionNumber, final BlockRequest source) {

        switch (actionNumber) {
            case 0: // CloseNetwork
            case 2: // LastBlocker
            case 3: // NoAction
                break;

            case 1: // CloseUc
                executeAction(0, source);
                executeAction(11, source);
                break;

            case 4: // RestartTimer
                executeAction(6, source);
                executeAction(5, source);
                break;

            case 5: // StartTimer
                // The timer is rescheduled using the delay held in source.stage.
                timer.subscribe(source.stage);
                break;

            case 6: // StopTimer
                EventDispatcher.cancelTimers(3407873, (Object) timer);
                break;

            case 7: // StopTimerClose
                executeAction(6, source);
                executeAction(0, source);
                break;

            case 8: // StopTimerCloseUc
                executeAction(7, source);
                executeAction(11, source);
                break;

            case 9: // StopTimerLast
                executeAction(6, source);
                executeAction(2, source);
                break;

            case 10: // StopTimerUc
                executeAction(6, source);
                executeAction(11, source);
                break;

            case 11: { // UnavailComplete
                // The first active blocker is released first. After it, every later
                // non-unavailable blocker is released in priority order. Earlier slots are not
                // notified.
                int currentBlocker = indexOfFirstActive(0);
                DebugLog.assertCondition(currentBlocker < 10);
                DebugLog.assertCondition(blockers[currentBlocker] != null);

                // Current blocker get first control in notification
                blockers[currentBlocker].onRelease();

                // Notify the other blockers that are not unavailable
                for (int i = currentBlocker + 1; i < 10; i++) {
                    if (blockers[i] != null && blockers[i].state != 3) {
                        blockers[i].onRelease();
                    }
                }

                break;
            }

            default:
                DebugLog.assertCondition(true);
        }
        
    }

    /**
     * Returns <code>String</code> representation of the state.
     * 
     * @param stateNum State code to be translated
     * @return name of this state.
     */
    private static String stateName(final int stateNum) {

        final String result;
        switch (stateNum) {
            case 0:
                result = "Available";
                break;
            case 1:
                result = "Deactivate";
                break;
            case 2:
                result = "Suspended";
                break;
            case 3:
                result = "Unavailable";
                break;
            default:
                result = "undef";
        }
        return result;
    }

    /**
     * Retrieves index of the requested blocker, if any
     * 
     * @param state Blocker to be looked for
     * 
     * @return Index of the record that matches <code>state</code>, or
     *         10 if no such entry exists
     */
    private int indexOf(final PowerStateMachine state) {

        int find;
        for (int i = 0; i < 10;
             ++i) {
            if (blockers[i] != null) {
                if (state == blockers[i]) {

                    find =
                            i;
                    return find;
                }
            }
        }

        find = 10;
        return find;
    }

    /**
     * Sends event 3 to the first active blocker if the supplied blocker has
     * a higher priority.
     *
     * @param state Block sender.
     * 
     * @return true when the notification was sent, false otherwise
     */
    private boolean advance(final PowerStateMachine state) {

        // Succeeds only when the sender's slot is before the active blocker's slot, i.e. the
        // sender has higher priority. The active blocker then receives event 3.
        boolean code = true;
        final int eventId = indexOf(state);
        DebugLog.assertCondition(eventId < 10);

        final int nextBlocker = indexOfFirstActive(0);
        DebugLog.assertCondition(nextBlocker < 10);

        // the sender comes before the currently active blocker
        if (eventId < nextBlocker) {
            blockers[nextBlocker].handleEvent(3,
                    (StateMachine) this);
        } else {
            code =
                    false;
        }
        return code;
    }

    /**
     * Activates specified session
     * 
     * @param sessionId Handler of the activated session
     * 
     * @return Actual data connection state after activation call is completed
     */
    public abstract int activate(NetSession sessionId);

    /**
     * Requests or releases power mode
     * 
     * @param lockReason Reason this mode is requested/released
     *
     * @param isSet <code>true</code> if power mode should be requested,
     *            <code>false</code> if it should be released
     */
    public abstract void setMode(int lockReason, boolean isSet);

    /**
     * Removes a blocker from the notification chain.
     *
     * @param state reference to the blocker to be removed.
     */
    public final void removeBlocker(final PowerStateMachine state) {

        // Removing a blocker that is not present does nothing.
        final int eventId = indexOf(state);
        if (eventId < 10) {
            blockers[eventId] = null;
        }

    }

    /**
     * Engages PowerStateMachine for tracing its state.
     *
     * @param state reference to the blocker.
     * 
     * @param priority Priority of the PowerStateMachine.
     */
    public final void setBlocker(final PowerStateMachine state,
                                 final int priority) {

        DebugLog.assertCondition(
            priority >= 0 && priority <= 10);

        // Takes the slot at this priority and replaces any blocker already there.
        blockers[priority] = state;
    }

    /**
     * Resets state machine to initial status. Must be called after all blockers
     * are instantiated.
     * 
     * @param autoActivate <code>true</code> if first blocker in the
     *            chain should be made available, <code>false</code>
     *            otherwise
     *
     * @see #setBlocker(PowerStateMachine state, int)
     */
    protected final void reset(final boolean autoActivate) {
        int i = 0;
        while (i < 10) {

            if (blockers[i] != null) {
                // Every blocker starts unavailable (state 3).
                blockers[i].state = 3;
            }
            ++i;
        }

        currentState = 0;

        //Auto-activate first blocker
        if ((blockers[0] != null) && autoActivate) {
            // With auto-activation, blocker 0 is active and the machine starts in state 3
            // (Unavailable).
            currentState = 3;
            blockers[0].state = 0;
        }
        // Creates and registers a new timer on each reset. Timers from earlier resets are not
        // cancelled here.
        timer = new BlockTimer(this, this);

        for (i = 0; i < 10; ++i) {
            if (blockers[i] != null) {
                blockers[i].attach((StateMachine) this);
            }
        }
    }

    /**
     * Reports whether connection is allowed for specified service.
     * 
     * @param serviceCode Mnemonic code for a service connection is required
     * 
     * @return <code>true</code> if connection is allowed for specified service,
     *         <code>false</code> otherwise
     */
    public abstract boolean isAllowed(int serviceCode);

    /**
     * Filters out all commands relevant to this state machine
     * 
     * @param command Command message to be observed
     * @param commandType type of command to be filtered.
     * 
     * @return <code>true</code> if command is filtered out as a relevant
     *         message, <code>false</code> otherwise
     * @see CommandListener
     */
    public boolean dispatch(final CommandListener command,
                            final int commandType) {

        return false;
    }

    /** Prepares the state machine for use */
    public abstract void initialize();

    /**
     * Removes specified session
     *
     * @param sessionId Handler of the session being deactivated
     */
    public void deactivate(final NetSession sessionId) {
    }

    /**
     * Lets a blocker take control and applies the Suspend event, or reports
     * failure to it.
     * 
     * @param state reference to the requesting blocker.
     */
    public final void acquire(final PowerStateMachine state) {
        // Control is granted when the machine is in state 0 or the requester outranks the active
        // blocker. The requester then gets event 0 and Suspend is applied. Otherwise the requester
        // gets event 2.
        final boolean isDelayed = (currentState == 0 || advance(state));

        if (isDelayed) {
            state.handleEvent(0,
                    (StateMachine) this);
            transition(6, null);
        } else {
            state.handleEvent(2,
                    (StateMachine) this);
        }

    }

    /** Requests shutdown of this state machine */
    public abstract void shutdown();

    /**
     * Lets a blocker take control and applies the BlockNow event, or reports
     * failure to it.
     * 
     * @param newStateId reference to the requesting blocker.
     */
    public final void tryAcquire(final PowerStateMachine newStateId) {
        final int oldState = currentState;
        // Same rule as acquire(), but applies BlockNow.
        final boolean isOwned = (oldState == 0 || advance(newStateId));

        if (isOwned) {

            newStateId.handleEvent(0,
                    (StateMachine) this);
            transition(1, null);
        } else {
            newStateId.handleEvent(2,
                    (StateMachine) this);
        }
        // From state 3 the requester is also released, whether or not it won.
        if (3 == oldState) {
            newStateId.onRelease();
        }

    }

    /** Subscribes active monitor listeners to correspondent state machines */
    public abstract void registerListeners();

    /**
     * Called by a blocker that no longer needs control. If it was in state 0,
     * control goes to the next blocker that is not unavailable, or the
     * NoBlocks event is applied.
     * 
     * @param newStateId reference to the released blocker.
     */
    public final void release(final PowerStateMachine newStateId) {

        // The blocker's state is read before handleEvent(1), because that call can change it.
        final int oldState = newStateId.state;
        newStateId.handleEvent(1,
                (StateMachine) this);
        // Only releasing the active blocker (state 0) passes control on. With no later candidate,
        // NoBlocks is applied with a request naming the released blocker.
        if (oldState == 0) {
            final int eventId = indexOf(newStateId);

            DebugLog.assertCondition(eventId < 10);

            // Search for the first blocker after the released one that is
            // not unavailable
            int i = eventId + 1;
            while (i < 10) {
                if (blockers[i] != null) {
                    if (blockers[i].state != 3) {
                        blockers[i].handleEvent(0,
                                (StateMachine) this);
                        return;
                    }
                }
                i++;
            }
            transition(3, new BlockRequest(this,
                    newStateId));

        }

    }

    /**
     * Same as {@link #release(PowerStateMachine)}, but also applies the
     * Activated event when control goes to the next blocker.
     * 
     * @param newStateId reference to the released blocker.
     */
    public final void releaseAndNotify(final PowerStateMachine newStateId) {

        final int oldState = newStateId.state;
        newStateId.handleEvent(1,
                (StateMachine) this);
        if (oldState == 0) {
            final int eventId = indexOf(newStateId);
            DebugLog.assertCondition(eventId < 10);

            // Search for the first blocker after the released one that is
            // not unavailable
            int i = eventId + 1;
            while (i < 10) {
                if (blockers[i] != null) {
                    if (blockers[i].state != 3) {
                        blockers[i].handleEvent(0,
                                (StateMachine) this);
                        // Unlike release(), a handover here also applies Activated.
                        transition(0, null);
                        return;
                    }
                }
                i++;
            }
            transition(3, new BlockRequest(this,
                    newStateId));

        }

    }

    /** Releases all resources */
    public abstract void destroy();

    /** Called after every state transition */
    public abstract void refresh();

    /**
     * Returns the state identifier
     *
     * @return state identifier
     */
    public final int getStateId() {

        return stateId;
    }

    /**
     * Retrieves status of the first active blocker
     * 
     * @return status code of the highest priority active blocker
     */
    public final int getCurrentStatus() {

        final int currentIndex = indexOfFirstActive(0);

        final int code;
        if (currentIndex < 10 &&
                                                       blockers[currentIndex] != null) {
            // A status is returned only for an active blocker. With none active the status is 0.
            code = blockers[currentIndex].getId();
        } else {
            if (10 != currentIndex) {

                code = 121;
            } else {
                code = 0;
            }
        }

        return code;
    }

    /**
     * Retrieves status of the next active blocker
     * 
     * @return status code of the next highest priority active blocker
     */
    public final int getNextStatus() {

        // Starts after the first active blocker. With none active, the search starts at 11 and the
        // result is 0.
        final int currentIndex = indexOfFirstActive(indexOfFirstActive(0) + 1);
        final int code;

        if (currentIndex < 10 &&
                                                       blockers[currentIndex] != null) {
            code = blockers[currentIndex].getId();
        } else {
            if (10 != currentIndex) {

                code = 121;
            } else {
                code = 0;
            }
        }

        return code;
    }

    /**
     * Applies the Shutdown event, notifies all blockers and drops the timer
     * registrations.
     */
    protected final void cleanup() {

        // Shutdown is applied first. Then every blocker gets onActivate(), and the timer's
        // dispatcher registrations are dropped.
        transition(4, null);

        for (int state = 0; state < 10; ++state) {
            if (blockers[state] != null) {
                blockers[state].onActivate();
            }
        }
        final BlockTimer timer = this.timer;
        EventDispatcher.cancelEventsFor(timer);
        EventDispatcher.cancelTimersFor(timer);
        EventDispatcher.removeListener(3407872,
            timer);
    }

    /** Translates internal state numbering to external one */
    public final int getStatusCode() {

        final int code;

        // External codes: Available = 1, Deactivate = 5, Suspended = 3, Unavailable and anything
        // else = 0.
        switch (currentState) {

            case 0:
                code = 1;
                break;

            case 1:
                code = 5;
                break;

            case 2:
                code = 3;
                break;
                
            default:
                code = 0;
        }

        return code;
    }

    /** Applies the TimerFired event */
    final protected void sendReset() {

        transition(7, null);
    }
}
