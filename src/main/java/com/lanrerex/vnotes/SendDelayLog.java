/*
 * Logs the delay in seconds before a send, under a fixed record code; RetrieveDelayLog does the
 * same for retrieves.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendDelayLog extends MetricRecord
{
    public int seconds;
    public SendDelayLog(int seconds)
    {
        this.code = 810961968;
        this.seconds = seconds;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM send in %d sec", this.seconds);
    }
}
