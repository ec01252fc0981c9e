/*
 * Logs a vnotes close call; it carries nothing beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class VnotesCloseRequest extends MetricRecord
{
    public VnotesCloseRequest()
    {
        this.code = 810959172;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <VnotesClose()");
    }
}
