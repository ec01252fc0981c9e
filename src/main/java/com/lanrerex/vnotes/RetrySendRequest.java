/*
 * Logs an outgoing retry-send call; it holds no data beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetrySendRequest extends MetricRecord
{
    public RetrySendRequest()
    {
        this.code = 810959152;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN >RetrySend()");
    }
}
