/*
 * Logs an outgoing vnotes open call; it carries nothing beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class VnotesOpenRequest extends MetricRecord
{
    public VnotesOpenRequest()
    {
        this.code = 810959169;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN >VnotesOpen()");
    }
}
