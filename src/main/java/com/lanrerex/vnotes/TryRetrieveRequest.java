/*
 * Logs an outgoing try-retrieve call; it carries nothing beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class TryRetrieveRequest extends MetricRecord
{
    public TryRetrieveRequest()
    {
        this.code = 810959425;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN >TryRetrieve()");
    }
}
