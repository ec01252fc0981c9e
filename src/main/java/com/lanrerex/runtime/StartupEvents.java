/*
 * Event codes for NetworkManager, all in group 40, which serviceNames labels StartupManager, so
 * its STARTUP_GROUP listener receives them.
 */
package com.lanrerex.runtime;

public final class StartupEvents {
    public static final int STARTUP_GROUP = EventDispatcher.groupOf(40);
    public static final int EVENT_ADVANCE = EventDispatcher.eventOf(1);
    public static final int EVENT_STEP_START = EventDispatcher.eventOf(2);
    public static final int EVENT_STEP_STOP = EventDispatcher.eventOf(3);

    protected StartupEvents() {
    }
}
