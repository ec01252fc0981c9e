/*
 * Starts and then stops up to nine registered services, one step per dispatched event. start
 * registers the manager for the STARTUP group and queues PHASE_CHANGE. advance skips empty slots
 * and, in phase 0, queues SERVICE_READY, which starts the service at index and moves past it. When
 * phase 0 runs out of slots, advance resets index, switches to phase 1 and queues another
 * PHASE_CHANGE. Phase 1 queues SERVICE_NEXT, which stops the service at index, and after the last
 * slot the manager unregisters.
 */
package com.lanrerex.core;

import com.lanrerex.integration.logging.Logger;

public final class StartupManager implements EventHandler {
    private static StartupManager instance;

    private static EventManager eventManager = null;
    int index;
    boolean started;
    int phase;

    /**
     * Slots 0..8, filled by setService; advance skips empty ones.
     */
    StartupService[] services = new StartupService[9];

    private StartupManager() {
        for (int i = 0; i < 9; ++i) {
            this.services[i] = null;
        }
    }

    public static StartupManager getInstance() {
        if (instance == null) {
            Logger.logDebug(1, "Creating CM_StartupManager instance");
            instance = new StartupManager();
        }

        return instance;
    }

    public static void reset() {
        instance = null;
    }

    @Override
    public final void handleEvent(int eventId, Object target, int arg1, int arg2) {
        if (eventId == StartupEvents.PHASE_CHANGE) {
            advance();
        } else if (eventId == StartupEvents.SERVICE_READY) {
            // index points at the non-empty slot that advance found; incrementing here lets the
            // next advance search from the following slot.
            services[index++].start();
        } else if (eventId == StartupEvents.SERVICE_NEXT) {
            services[index++].stop();
        }
    }

    /**
     * id must be within 0..8, the array's bounds.
     */
    public final void setService(StartupService newService, int id) {
        this.services[id] = newService;
    }

    public final void start() {
        eventManager = EventManager.getInstance();
        index = 0;
        started = false;
        phase = 0;
        eventManager.addHandler(StartupEvents.STARTUP, this);
        if (!started) {
            started = true;
            eventManager.queueEvent(StartupEvents.PHASE_CHANGE, null, 0, 0);
        }
    }

    public final void stop() {
        if (eventManager != null) {
            eventManager.removeHandler(StartupEvents.STARTUP, this);
            eventManager = null;
        }
    }

    public final void advance() {
        while (index < 9 && services[index] == null) {
            index++;
        }
        switch (phase) {
        case 0:
            if (index < 9) {
                eventManager.queueEvent(StartupEvents.SERVICE_READY, null, 0, 0);
            } else {
                index = 0;
                phase = 1;

                eventManager.queueEvent(StartupEvents.PHASE_CHANGE, null, 0, 0);
            }
            break;

        case 1:
            if (index < 9) {
                eventManager.queueEvent(StartupEvents.SERVICE_NEXT, null, 0, 0);
            } else {
                stop();
            }
            break;

        default:
            Logger.assertTrue(false);
            break;
        }
    }
}
