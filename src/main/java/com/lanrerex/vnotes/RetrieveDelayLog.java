/*
 * Logs the delay in seconds given for a retrieve, under its own fixed record code, which differs
 * from the one RetrieveAckLog uses.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetrieveDelayLog extends MetricRecord
{
    public int	seconds;
    public RetrieveDelayLog(int seconds)
    {
        this.code = 810962009;
        this.seconds = seconds;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM Retrieve in %d sec", this.seconds);
    }
}
