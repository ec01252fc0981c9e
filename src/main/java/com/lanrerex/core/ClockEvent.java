/*
 * Event due at a time in seconds, compared against Clock.seconds().
 */
package com.lanrerex.core;

public final class ClockEvent extends Event {
    long dueTime;

    protected ClockEvent() {
        super(null);
    }
}
