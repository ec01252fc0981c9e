/*
 * Channel state that takes or gives up its slot in a BlockingStateMachine according to
 * Config.highlySecure and a string read from ConfigStore. onReady stores the machine, registers
 * for events and runs the policy check at once. Event 53 runs the check again, and onSuspend drops
 * the machine so later checks do nothing. It also wakes the machine's waiting requests when its
 * own state falls from 1 to 0.
 */
package com.lanrerex.integration.connectivity;

import com.lanrerex.build.Config;
import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.integration.ChannelState;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.blocking.BlockingStateMachine;

public final class C2dmBlocker extends ChannelState
        implements EventHandler {
    BlockingStateMachine manager = null;
    protected EventManager eventDispatcher = null;
    boolean blocked = false;

    public C2dmBlocker() {
        super(10);
    }

    /**
     * With no machine (before onReady or after onSuspend) this does nothing; false yields the slot
     * and suspends, true acquires it.
     */
    private void updateSlot(boolean slot) {
        if (manager != null) {
            if (!slot)
                manager.yieldSlotAndSuspend(this);
            else if (slot)
                manager.acquireSlot(this);
        }
    }

    private void checkPolicy() {
        // The slot is acquired only when highlySecure is 1 and this string is null or empty; e.g.
        // highlySecure 1 with "" acquires, but highlySecure 1 with a non-empty string, or any
        // other highlySecure, yields.
        String registrationId = ConfigStore.getInstance().getString(1536, 0, null);

        if ((Config.highlySecure != 1) || ((registrationId != null) && (registrationId.length() > 0)))
            updateSlot(false);
        else
            updateSlot(true);
    }

    @Override
    public final String getName() {
        return "C2DMBlocker";
    }

    @Override
    public final void handleEvent(int startState, BlockingStateMachine sm) {
        // The state is read before the superclass handler so the change that handler makes can be
        // seen; only a drop from 1 to 0 while startState is 0 notifies requests.
        int prevState = this.state;

        super.handleEvent(startState, sm);

        if ((startState == 0) && (prevState == 1) && (this.state == 0))
            sm.notifyRequests();
    }

    @Override
    public final void handleEvent(int eventId, Object sender, int arg1, int arg2) {
        switch (eventId) {
            case 53:
                checkPolicy();

                break;
            default:
                break;
        }

    }

    @Override
    public final void onReady(BlockingStateMachine m) {
        manager = m;
        eventDispatcher = EventManager.getInstance();

        // Registered before the first check, so event 53 is received from here on.
        eventDispatcher.addHandler(EventManager.groupNone(), this);

        checkPolicy();
    }

    @Override
    public final void onSuspend() {
        // Cleared before unregistering, so an event that still arrives finds no machine and
        // changes no slot.
        manager = null;

        EventManager.removeHandler(EventManager.groupNone(), this);
    }
}
