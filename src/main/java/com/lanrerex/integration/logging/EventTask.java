package com.lanrerex.integration.logging;

import java.util.Vector;

import com.lanrerex.build.Config;

/**
 * Calculate statistics and dispatch logging events to associated listeners.
 */
public abstract class EventTask
{

    /**
     * Disables statistics gathering and logging event dispatching.
     */
    static boolean stopped = false;

    /**
     * The listener count.
     */
    static int listenerCount = 0;

    /**
     * The listeners.
     */
    static Vector listeners = new Vector();

    /**
     * The dispatcher.
     */
    static EventDispatcher dispatcher = null;

    /**
     * The queue.
     */
    static Vector queue = null;

    /** The type. */
    protected int type;

    /** The timestamp. */
    protected long timestamp;

    /**
     * Post.
     *
     * @param event the event
     */
    public static void post(EventTask event)
    {
        // now is never changed, so the timestamp is always the current time.
        long now = 0;

        // Events are queued only while listenerCount is non-zero. By then queue must already
        // exist, since synchronizing on a null queue throws NullPointerException.
        if (listenerCount != 0)
        {
            event.timestamp = (now == 0) ? System.currentTimeMillis() : now;

            synchronized (queue)
            {
                queue.add(event);
                // Wakes the dispatcher thread blocked in queue.wait().
                queue.notifyAll();
            }
        }

        /* process metrics even if no listeners */
        event.process();
    }

    /**
     * Checks if is tracing.
     *
     * @return true, if is tracing
     */
    public static boolean isTracing()
    {
        // Returns false in every build; the debug branch is empty.
        if (Config.debug)
        {}
        return false;
    }

    /**
     * Process.
     */
    public abstract void process();

    /**
     * Gets the type.
     *
     * @return the type
     */
    public final int getType()
    {
        return type;
    }
}
