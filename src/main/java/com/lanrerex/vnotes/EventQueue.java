/*
 * Collects queued events in a Vector and keeps a running count beside it; each event is built from
 * a pair of directory numbers.
 */
package com.lanrerex.vnotes;

import java.util.Vector;

public final class EventQueue
{
    int count;
    final VnotesService owner;
    protected Vector entries;

    public EventQueue(VnotesService owner)
    {
        this.owner = owner;
        entries = new Vector();
    }

    public final void clear()
    {
        count = 0;
        entries.removeAllElements();
    }

    public final void add(int fromDir, int toDir)
    {
        QueuedEvent queuedEvent = new QueuedEvent(this, fromDir, toDir);
        entries.addElement(queuedEvent);
        // count only follows add and clear, so changes made through the Vector from getEntries
        // leave it out of step.
        count++;
    }

    public final Vector getEntries()
    {
        return entries;
    }
}
