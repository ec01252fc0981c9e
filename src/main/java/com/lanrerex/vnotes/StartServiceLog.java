/*
 * Logs that the service started; it holds no data beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class StartServiceLog extends MetricRecord
{
    public StartServiceLog()
    {
        this.code = 810961992;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM start service");
    }
}
