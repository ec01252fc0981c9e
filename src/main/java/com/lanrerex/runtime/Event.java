/*
 * A queued notification whose type, target and two arguments dispatch passes to each matching
 * listener.
 */
package com.lanrerex.runtime;

public class Event {
    int type;
    Object target;
    int arg1;
    int arg2;
    int flags;
    final EventDispatcher manager;

    protected Event(EventDispatcher eventDispatcher) {
        this.manager = eventDispatcher;
    }
}
