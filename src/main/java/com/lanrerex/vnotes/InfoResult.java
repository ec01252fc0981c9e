/*
 * Logs the reply to an info query under a fixed record code; it holds only the vnote id, which is
 * printed in decimal rather than hex.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class InfoResult extends MetricRecord
{
    public int vnoteId;

    public InfoResult(int vnoteId)
    {
        this.code = 810959186;
        this.vnoteId = vnoteId;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <GetInfo() %d", this.vnoteId);
    }
}
