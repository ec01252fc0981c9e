package com.lanrerex.core;

import com.lanrerex.runtime.EventListener;

/**
 * A handler of EventManager's events; it is the runtime EventListener, so the same object can be
 * registered with either loop and receives handleEvent(eventId, target, arg1, arg2).
 */
public interface EventHandler extends EventListener {
}
