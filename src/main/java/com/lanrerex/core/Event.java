/*
 * Queued event record: id with group in top 16 bits, target and arguments.
 */
package com.lanrerex.core;

public class Event {

    int eventId;

    Object target;

    int arg1;

    int arg2;

    int extra;

    final EventManager owner;

    protected Event(EventManager eventManager) {
        owner = eventManager;
    }
}
