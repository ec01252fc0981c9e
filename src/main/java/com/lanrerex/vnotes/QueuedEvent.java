/*
 * Holds one entry of an EventQueue: the queue it belongs to and the start and end values passed to
 * add.
 */
package com.lanrerex.vnotes;

public final class QueuedEvent
{
    final EventQueue queue;

    // 2 pieces of data
    int start;
    int end;

    public QueuedEvent(EventQueue queue, int start, int end)
    {
        this.queue = queue;
        this.start = start;
        this.end = end;
    }
}
