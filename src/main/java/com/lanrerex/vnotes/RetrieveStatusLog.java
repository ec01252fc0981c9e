package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Debug record for a retrieve notice that arrives while the inbound state waits.
 */
public final class RetrieveStatusLog extends MetricRecord
{
    public int state;
    public int lastError;

    public RetrieveStatusLog(int state, int lastError)
    {
        this.code = 810962005;
        this.state = state;
        this.lastError = lastError;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM retrieve notice in state %d, last err %d", this.state, this.lastError);
    }
}
