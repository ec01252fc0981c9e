package com.lanrerex.core;

/**
 * A registration in EventManager: group 0 receives every event; visited marks entries already
 * called in the current dispatch.
 */
public final class HandlerEntry {
    int group;

    EventHandler handler;

    boolean visited;

    final EventManager manager;

    protected HandlerEntry(EventManager eventManager) {
        manager = eventManager;
    }
}
