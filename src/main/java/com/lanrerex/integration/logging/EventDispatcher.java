/*
 * Background consumer of the EventTask queue: it waits on the queue's monitor while the queue is
 * empty and takes events in posting order. For each event it logs a debug line for every LogMetric
 * listener that reports a nonzero error code. EventTask.post adds events and notifies the monitor
 * when listeners exist. The loop ends once EventTask.stopped is seen at the top of an iteration.
 */
package com.lanrerex.integration.logging;

/**
 * Dispatches Java integration metrics to interested parties.
 */
final class EventDispatcher extends Thread
{

    /*
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public final void run()
    {
        while (!EventTask.stopped)
        {
            EventTask event = null;
            int i;

            /* remove first event in queue */
            synchronized (EventTask.queue)
            {
                if (EventTask.queue.size() <= 0)
                {
                    try
                    {
                        // wait releases the queue lock; continue re-checks stopped and the queue
                        // after a notify.
                        EventTask.queue.wait();
                        continue;
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        event = null;
                    }
                }
                else
                {
                    event = (EventTask) EventTask.queue.remove(0);
                }

                i = 0;
            }

            while (event != null && i < EventTask.listenerCount)
            {
                int metrics = ((LogMetric) EventTask.listeners.get(i)).getErrorCode();

                if (metrics != 0)
                {
                    int type = event.getType();
                    // The type is printed as four characters, high byte first; for example
                    // 0x41424344 gives ABCD.
                    Logger.logDebug(23, "CM+U fail iq metric %c%c%c%c err:%d",
                        (char) (type >> 24), (char) (type >> 16), (char) (type >> 8),
                        (char) type, metrics);
                }

                i++;
            }
        }
    }
}
