package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Debug record for the start of voice note messaging.
 */
public final class StartLog extends MetricRecord
{
    public StartLog()
    {
        this.code = 810961970;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM start");
    }
}
