/*
 * Tracks one client's place in a shared, priority-indexed request group and turns provider results
 * into events for a ServiceListener. start() fetches the manager and event bus, registers for
 * EVENT_REGISTER, looks up the group for its priority and joins the group's waiter list; the first
 * waiter picks an owner provider, submits the group with addRequest and adds the group as an
 * observer on every provider. Results come in through onStopped and onStarted, which move the
 * integer state (0 new, 1 handler registered, 2 group found, 3 queued, 4 blocked and waiting on
 * the owner, 5 activated, 7 released) and end in activate(). activate() queues an event that
 * handleEvent later passes to the listener. stop() removes this waiter and either reports the
 * owner's state to the next waiter or, if none remain, withdraws the request.
 */
package com.lanrerex.blocking;

import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.logging.Logger;

public final class NetActivator implements EventHandler, ServiceListener {

    /**
     * ACTIVATE and NET_CHANGE follow REGISTER as the next two ids. They are queued with this
     * activator as the source, and handleEvent filters on that source.
     */
    static final int EVENT_REGISTER     = EventManager.toGroup(31);
    static final int EVENT_ACTIVATE     = EVENT_REGISTER+1;
    static final int EVENT_NET_CHANGE   = EVENT_REGISTER+2;

    ServiceListener listener;
    BlockRequest group;
    /**
     * Holds the last blocking code handled, or the code passed to activate. onStopped uses it to
     * skip a repeated code, and onStarted compares incoming grants against it.
     */
    int activeLevel = 0;
    int state       = 0;
    /**
     * Index into NetManager's nine slots, so valid values are 0 to 8.
     */
    int priority    = 0;
    NetManager manager      = null;
    EventManager eventBus   = null;

    /**
     * Registers this activator with the request group of the given priority and reports the resulting state.
     */
    public final void start(ServiceListener listener, int priority) {
        this.listener = listener;
        this.priority = priority;

        // After stop() the state is 7, so none of the three blocks below run. A second start then
        // only stores the new listener and priority.
        if(state == 0) {
            if(manager == null)   manager = NetManager.getInstance();
            if(eventBus == null)  eventBus = EventManager.getInstance();

            // This is part of the eventBus Framework, not to be confused with the start-stop publicly exposed mechanism.
            eventBus.addHandler(EVENT_REGISTER, this);
            state = 1;
        }

        if(state == 1) {
            // getGroup returns null for a priority outside 0..8, and that null is treated as a
            // failed registration.
            group = manager.getGroup(this.priority);

            if(group != null) { 
                Logger.logDebug(12, "%d reg", this.priority);
                state = 2;
            }
            else {
                Logger.logError(12, "%d failed reg", this.priority);
                activate(121);
            }
        }

        // Always check this, because we just did it above.
        if(state == 2 ) {
            Logger.assertTrue((group != null));

            boolean fIsOwner = false;
            // The value 121 is passed to onStopped when this activator is already a waiter or when
            // no owner provider can be found.
            int curState = 121;
            BlockRequest activeGroup = group;

            // Scans for this exact instance so that calling start again never adds a duplicate
            // waiter.
            for(int i = activeGroup.waiters.size() - 1; i >= 0; --i) {
                if((NetActivator)activeGroup.waiters.elementAt(i) == this) {
                    // Already registered, nothing more to submit.
                    fIsOwner = true;
                    break;
                }
            }

            if(!fIsOwner) {
                // The owner is chosen only when the group has none. findProvider matches the
                // active network type and falls back to the default provider; it returns null
                // before NetManager.init has created the providers.
                if(activeGroup.owner == null)
                    activeGroup.owner = activeGroup.manager.findProvider();

                if(activeGroup.owner != null)
                {
                    activeGroup.waiters.addElement(this);
                    // Only the head waiter at index 0 submits the request. Later waiters report
                    // 100 (pending), and stop() hands them the owner's state once they reach the
                    // head.
                    if(activeGroup.waiters.size() != 0 && activeGroup.waiters.elementAt(0) == this)
                    {
                        // Only the first waiter submits the request and registers it with the providers.
                        curState = activeGroup.owner.addRequest(activeGroup);
                        BlockingStateMachine providers[] = activeGroup.manager.getProviders();
                        if(providers != null)
                        {
                            for(int i = 0; i < providers.length; i++){
                                BlockingStateMachine provider = providers[i];
                                if(provider != null){
                                    provider.addObserver(activeGroup);
                                }
                            }
                        }
                    }
                    else
                    {
                        // There are waiters ahead of us, just assume pending.
                        curState = 100;
                    }
                }
            }

            // Results computed here go through the same onStopped path as callbacks from the
            // providers.
            if(state == 2)
                onStopped(curState);
        }
    }

    public final boolean isConnected() {
        // Reflects whether the device is connected, not whether this activator has been activated.
        return manager.hasNetwork();
    }
    public final void stop()
    {
        // Locks the same monitor as event delivery in handleEvent, so the listener is not cleared
        // while an event is being delivered.
        synchronized(this)
        {
            BlockRequest activeGroup = group;

            if(activeGroup != null) {
                for(int i = activeGroup.waiters.size() - 1; i >= 0; --i) {
                    if((NetActivator)activeGroup.waiters.elementAt(i) == this) {
                        activeGroup.waiters.remove(i);
                        break;
                    }
                }

                if(activeGroup.owner != null) {
                    // If waiters remain, the request stays with the owner and the new head
                    // receives the owner's computeState. It then activates, queues or blocks just
                    // as it would after its own submission.
                    if(activeGroup.waiters.size() > 0)
                    {
                        NetActivator activ = (NetActivator)activeGroup.waiters.elementAt(0);
                        activ.onStopped(activeGroup.owner.computeState());
                    }
                    else
                    {
                        // This was the last waiter. The group is removed as an observer from each
                        // provider and its request is withdrawn. Clearing the owner lets the next
                        // start pick a provider afresh.
                        BlockingStateMachine providers[] = activeGroup.manager.getProviders();
                        if(providers != null)
                        {
                            for(int i = 0; i < providers.length; i++){
                                BlockingStateMachine provider = providers[i];
                                if(provider != null){
                                    provider.removeObserver(activeGroup);
                                }
                            }
                        }
                        activeGroup.owner.removeRequest(activeGroup);
                        activeGroup.owner = null;
                    }

                }
            }

            if(state > 0 && eventBus != null) {
                eventBus.removeHandler(EVENT_REGISTER, this);
                eventBus = null;
            }

            // State 7 makes onStopped drop any late results. The references are cleared
            // afterwards, so this activator must not be started again.
            state = 7;
            listener = null;
            manager = null;
            group = null;
        }

    }


    @Override
    public final void onStopped(int netFailure) {
        // A released activator ignores late results.
        if(state == 7) {
            return;
        }
        // Once activated, every further result is forwarded as a NET_CHANGE event, which
        // handleEvent delivers to listener.onStopped.
        if(state == 5) {
            Logger.logDebug(12, "OnNetChange %d", netFailure);
            if(eventBus != null)
                eventBus.queueEvent(EVENT_NET_CHANGE, this, netFailure, 0);
        }
        else {
            // Example: the code 8 arrives for the first time. activeLevel becomes 8 and state
            // becomes 4, and WifiProvider.handleCommand(8) asks its mobile feature; if the feature
            // accepts, the activator waits for onStarted(8), otherwise it calls activate(8) at
            // once.
            switch(netFailure) {

                // Activated directly
            case 0:
            case 1:
            case 2:
            case 6:
                activate(netFailure);
                break;

                // Still waiting
            case 3:
            case 4:
            case 100:
                Logger.logDebug(12, "Queued %d", netFailure);
                state = 3;
                break;

                // Blocked; the owner may take the command.
            case 5:
            case 7:
            case 8:
            case 10:
            case 11:

                // Check if we've already seen this state
                if(activeLevel != netFailure) {
                    activeLevel = netFailure;
                    state = 4;
                    BlockRequest activeGroup = group;

                    // Activate now unless the owner takes the command.
                    if((activeGroup.owner == null) || !activeGroup.owner.handleCommand(this, netFailure)) {
                        activate(netFailure);
                    }
                    else {
                        Logger.logDebug(12, "Activating %d", netFailure);
                    }
                }
                else {
                    Logger.assertTrue((state == 4));
                }
                break;
            default:
                Logger.assertTrue((false));
                activate(netFailure);
                break;
            }
        }
    }


    @Override
    public final void onStarted(int reqID) {
        // Grants only count while blocked in state 4. A grant of 0 activates with code 0; a
        // matching grant activates with that code; any other code is treated as a new blocking
        // result.
        if (state == 4) {
            if (reqID == 0) {
                activate(0);
            }
            else if(activeLevel == reqID) {
                // Indicate that we've gotten it, back to the upper layers.
                activate(reqID);
            }
            else {
                // The request activeLevel must have changed, resubmit.
                onStopped(reqID);
            }
        }
        else {
            Logger.logDebug(12, "OnMakeNetGranted state: %d", state);
        }
    }

    /**
     * Only the first call moves the state to 5 and queues EVENT_ACTIVATE. lastError becomes the
     * param that handleEvent passes to listener.onStarted.
     */
    private void activate(int lastError) {
        if(state != 5) {
            Logger.assertTrue((state >= 2 && state <= 4));
            state = 5;
            activeLevel = lastError;
            Logger.logDebug(12, "OnActivate %d", lastError);
            eventBus.queueEvent(EVENT_ACTIVATE, this, lastError, 0);
        }
        else {
            Logger.logDebug(12, "OnActivate ignored %d", lastError);
        }
    }

    @Override
    public final void handleEvent(int eventId, Object source, int param, int data) {
        // Events queued by other sources are ignored, including NetManager.post events, which
        // carry a null source.
        if(source == this) {
            Logger.logDebug(12, "Event %d %d", eventId, param);

            synchronized (this) {
                if(eventId == EVENT_ACTIVATE && listener != null) {
                    listener.onStarted(param);
                }
                if(eventId == EVENT_NET_CHANGE && listener != null) {
                    listener.onStopped(param);
                }
            }
        }
    }
}
