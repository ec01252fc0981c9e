/*
 * Event due at an absolute Clock.millis() time, kept in the timer list.
 */
package com.lanrerex.core;

public final class TimerEvent extends Event {
    final EventManager manager;

    long dueTime;

    protected TimerEvent(EventManager newManager)
    {
        super(newManager);
        manager = newManager;
    }
}
