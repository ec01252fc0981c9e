/*
 * A registration record holding the listener, its group filter (0 means all) and dispatch's
 * already-called flag.
 */
package com.lanrerex.runtime;

public final class ListenerEntry {
    int group;
    EventListener listener;
    boolean active;
    final EventDispatcher manager;

    protected ListenerEntry(EventDispatcher eventDispatcher) {
        this.manager = eventDispatcher;
    }
}
