/*
 * Logs that a try-retrieve call returned; it carries nothing beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class TryRetrieveResult extends MetricRecord
{
    public TryRetrieveResult()
    {
        this.code = 810959426;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <TryRetrieve()");
    }
}
