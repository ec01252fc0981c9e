/*
 * Logs the reply to a set-read call under a fixed record code; it holds only the vnote id, printed
 * in decimal.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SetReadResult extends MetricRecord
{
    public int vnoteId;

    public SetReadResult(int vnoteId)
    {
        this.code = 810959450;
        this.vnoteId = vnoteId;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <SetRead(), %d", this.vnoteId);
    }
}
