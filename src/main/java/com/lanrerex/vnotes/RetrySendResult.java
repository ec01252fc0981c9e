/*
 * Logs that a retry-send call returned; it holds no data beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetrySendResult extends MetricRecord
{
    public RetrySendResult()
    {
        this.code = 810959153;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <RetrySend()");
    }
}
