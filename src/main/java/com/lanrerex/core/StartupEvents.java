/*
 * Event ids for startup sequencing, all in group 40, so they reach handlers registered under
 * STARTUP.
 */
package com.lanrerex.core;

public final class StartupEvents {
    public static final int STARTUP = EventManager
            .toGroup(40);

    public static final int PHASE_CHANGE = EventManager.toEventId(1);

    public static final int SERVICE_READY = EventManager.toEventId(2);

    public static final int SERVICE_NEXT = EventManager.toEventId(3);
}
