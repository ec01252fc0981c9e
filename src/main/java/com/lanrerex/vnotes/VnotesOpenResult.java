/*
 * Logs that a vnotes open call returned; it carries nothing beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class VnotesOpenResult extends MetricRecord
{
    public VnotesOpenResult()
    {
        this.code = 810959170;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <VnotesOpen()");
    }
}
