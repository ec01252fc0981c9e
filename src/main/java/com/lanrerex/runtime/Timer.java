/*
 * An Event with a due time in Clock milliseconds, queued as a timer.
 */
package com.lanrerex.runtime;

public final class Timer extends Event {
    long time;
    final EventDispatcher owner;

    protected Timer(EventDispatcher eventDispatcher) {
        super(eventDispatcher);
        this.owner = eventDispatcher;
    }
}
