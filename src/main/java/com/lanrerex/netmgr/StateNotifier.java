package com.lanrerex.netmgr;

/**
 * <p>
 * StateNotifier - sends the shutdown notification to every registered state
 * machine
 *
 */
public final class StateNotifier {

    /** Priority of the state machine */
    int priority;

    /** Network manager instance */
    NetManager controller;

    /**
     * Constructor - instantiates StateNotifier
     * 
     * @param priority priority of the state machine
     */
    public StateNotifier(final int priority) {
        this.priority = priority;
        controller = NetManager.getInstance();
    }

    /** Calls shutdown on every registered state machine */
    public static void notifyStateMachines() {
        // Calls shutdown() on each non-null handler. A null array or a null slot is skipped.
        final StateMachine[] handlers = NetManager.getHandlers();
        if (handlers != null) {
            for (int index = 0; index < handlers.length; ++index) {
                final StateMachine machine = handlers[index];
                if (machine != null) {
                    machine.shutdown();
                }
            }
        }

    }

}
