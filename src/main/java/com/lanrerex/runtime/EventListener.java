/*
 * The callback that dispatch invokes with the event's type, target and arguments.
 */
package com.lanrerex.runtime;

public interface EventListener {
    void handleEvent(int type, Object target, int arg1, int arg2);
}
