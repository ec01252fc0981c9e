/*
 * Logs the outcome of a vnote create call under a fixed record code, carrying the new vnote id and
 * a result value.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class CreateResult extends MetricRecord
{
    public int vnoteId;
    public int result;

    public CreateResult(int vnoteId, int result)
    {
        this.code = 810959178;
        this.vnoteId = vnoteId;
        this.result = result;
    }

    @Override
    public final void execute()
    {
        // The id is printed in hex through %x and the result in decimal.
        DebugLog.logDebug(28,
            "CM+VN <Create() vnoteId: %x, result: %d", this.vnoteId, this.result);
    }
}
