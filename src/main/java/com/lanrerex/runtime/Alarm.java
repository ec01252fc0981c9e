/*
 * An Event with a due time in Clock seconds, queued as an alarm.
 */
package com.lanrerex.runtime;

public final class Alarm extends Event {
    long time;
    final EventDispatcher owner;

    protected Alarm(EventDispatcher eventDispatcher) {
        super(eventDispatcher);
        this.owner = eventDispatcher;
    }
}
