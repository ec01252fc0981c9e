/*
 * Holds a source and a target queue number, and execute passes them in that order to a "from ->
 * to" debug message.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendQueueCommand extends MetricRecord {
    public int fromQueue;
    public int toQueue;

    public SendQueueCommand(int fromQueue, int toQueue) {
        code = 810962001;
        this.fromQueue = fromQueue;
        this.toQueue = toQueue;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR send q %d -> %d", fromQueue, toQueue);
    }
}
