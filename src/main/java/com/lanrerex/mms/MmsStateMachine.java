package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Current state of one session; mode picks which metric records a change, and any other mode fails
 * the assertion.
 */
public class MmsStateMachine {

    /* Current state of MMS module. */
    private int state;
    /* State mode, either queue or ACK timer. */
    private int mode;
    /* Reference to parent Mms session instance. */
    final AbstractMmsSession owner;

    /* Mms state mnemonics. */
    public final String[] stateNames = {"startup", "empty", "active", "pending retry", "in-q full", "ack active",
            "ack pending retry", "cleared active *", "cleared ack active *", "<stopped>",
            "<deleting *>", "<skipping expired *>", "skipping too big *", "checking space *", "out-q busy *"};

    /**
     * Instantiates a new Mms state machine.
     *
     * @param ref Reference to parent instance.
     */
    public MmsStateMachine(final AbstractMmsSession ref) {
        owner = ref;
    }

    /**
     * Obtains state of namesake machine.
     *
     * @return Internal state of Mms module.
     */
    public final int getState() {
        return state;
    }

    /**
     * Sets the mode of this state machine and resets its state.
     *
     * @param value Acts as a discriminator interpreted by the state machine implementation.
     */
    public final void setMode(final int value) {
        // A mode change always resets the state to 0 without recording a metric.
        mode = value;
        state = 0;
    }

    /**
     * Records a state change into metrics and updates the state.
     *
     * @param currentState The new state of the state machine.
     */
    public final void setState(final int currentState) {
        if (mode == 0) {
            MetricRecord.submit(owner.eventLog.createQueueSendMessage(owner.getType(), state, currentState));
        } else if (mode == 1) {
            MetricRecord.submit(owner.eventLog.createTimedAckMessage(owner.getType(), state, currentState));
        } else {
            DebugLog.assertCondition(false);
        }
        // The metric needs the old state, so it is sent before the update.
        state = currentState;
    }
}
