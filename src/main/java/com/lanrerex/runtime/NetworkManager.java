/*
 * Runs registered startup steps through the event dispatcher in two phases. start subscribes to
 * STARTUP_GROUP and posts EVENT_ADVANCE. Each advance skips empty slots and posts EVENT_STEP_START
 * in phase 0 or EVENT_STEP_STOP in phase 1; their handler calls the step and moves stepIndex on.
 * After phase 0 passes the last slot, phase 1 restarts from slot 0, and when it ends the manager
 * unsubscribes. EVENT_ADVANCE must be posted again between steps, and this class posts it only in
 * start and at the phase switch.
 */
package com.lanrerex.runtime;

import com.lanrerex.integration.diagnostics.DebugLog;

public final class NetworkManager implements EventListener {
    private static NetworkManager instance;
    private static EventDispatcher events;
    int stepIndex;
    boolean started;
    int phase;
    /**
     * Nine slots filled by register; index order is both start and stop order.
     */
    StartupStep[] steps = new StartupStep[9];

    private NetworkManager() {
        for (int i = 0; i < 9; i++) {
            this.steps[i] = null;
        }
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            DebugLog.logDebug(1, "Creating CM_StartupManager instance");
            instance = new NetworkManager();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public final void handleEvent(int i, Object obj, int i2, int i3) {
        if (i == StartupEvents.EVENT_ADVANCE) {
            advance();
            return;
        }
        if (i == StartupEvents.EVENT_STEP_START) {
            StartupStep[] startupStepArr = this.steps;
            int i4 = this.stepIndex;
            this.stepIndex = i4 + 1;
            // The post-increment calls the current step, then the next advance searches from the
            // following slot.
            startupStepArr[i4].start();
            return;
        }
        if (i == StartupEvents.EVENT_STEP_STOP) {
            StartupStep[] startupStepArr2 = this.steps;
            int i5 = this.stepIndex;
            this.stepIndex = i5 + 1;
            startupStepArr2[i5].stop();
        }
    }

    public final void register(StartupStep startupStep, int i) {
        // i must be 0 to 8, else an ArrayIndexOutOfBoundsException is thrown; re-registering a
        // slot replaces its step.
        this.steps[i] = startupStep;
    }

    public final void start() {
        events = EventDispatcher.getInstance();
        this.stepIndex = 0;
        this.started = false;
        this.phase = 0;
        events.addListener(StartupEvents.STARTUP_GROUP, this);
        if (!this.started) {
            this.started = true;
            events.postEvent(StartupEvents.EVENT_ADVANCE, null, 0, 0);
        }
    }

    public final void stop() {
        if (events != null) {
            EventDispatcher.removeListener(StartupEvents.STARTUP_GROUP, this);
            events = null;
        }
    }

    public final void advance() {
        // Reaching 9 means no steps remain in the current phase.
        while (this.stepIndex < 9 && this.steps[this.stepIndex] == null) {
            this.stepIndex++;
        }
        switch (this.phase) {
            case 0:
                if (this.stepIndex < 9) {
                    events.postEvent(StartupEvents.EVENT_STEP_START, null, 0, 0);
                    break;
                } else {
                    this.stepIndex = 0;
                    this.phase = 1;
                    events.postEvent(StartupEvents.EVENT_ADVANCE, null, 0, 0);
                    break;
                }
            case 1:
                if (this.stepIndex < 9) {
                    events.postEvent(StartupEvents.EVENT_STEP_STOP, null, 0, 0);
                    break;
                } else {
                    stop();
                    break;
                }
            default:
                DebugLog.assertCondition(false);
                break;
        }
    }
}
