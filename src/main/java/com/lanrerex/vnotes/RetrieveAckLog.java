/*
 * Logs the delay in seconds given for a retrieve acknowledgement, under a fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetrieveAckLog extends MetricRecord
{
    public int seconds;
    public RetrieveAckLog(int seconds)
    {
        this.code = 810962007;
        this.seconds = seconds;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM RetrieveAck in %d sec", this.seconds);
    }
}
