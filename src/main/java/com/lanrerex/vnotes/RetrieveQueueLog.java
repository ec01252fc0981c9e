/*
 * Logs a retrieve queue move from one queue number to another under a fixed record code, with both
 * numbers in decimal; SendQueueLog does the same on the send side.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetrieveQueueLog extends MetricRecord
{
    public int fromQueue, toQueue;
    public RetrieveQueueLog(int fromQueue, int toQueue)
    {
        this.code = 810961989;
        this.fromQueue = fromQueue;
        this.toQueue = toQueue;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM retrieve q %d -> %d", this.fromQueue, this.toQueue);
    }
}
