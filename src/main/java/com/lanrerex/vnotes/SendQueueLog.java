/*
 * Logs a send queue move from one queue number to another, with both numbers printed in decimal,
 * under a fixed record code that differs from the retrieve queue record.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendQueueLog extends MetricRecord
{
    public int fromQueue, toQueue; 
    public SendQueueLog(int fromQueue, int toQueue)
    {
        this.code = 810961990;
        this.fromQueue = fromQueue;
        this.toQueue = toQueue;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM send q %d -> %d", this.fromQueue, this.toQueue);
    }
}
