/*
 * Logs the reply to a set-safe call under a fixed record code; it holds only the vnote id, printed
 * in decimal.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SetSafeResult extends MetricRecord
{
    public int vnoteId;
    
    public SetSafeResult(int vnoteId)
    {
        this.code = 810959161;
        this.vnoteId = vnoteId;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <SetSafe() %d", this.vnoteId);
    }
}
