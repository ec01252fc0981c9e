/*
 * Logs the result value returned by a provision call, printed in decimal, under a fixed record
 * code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ProvisionResult extends MetricRecord
{
    public int result;
    
    public ProvisionResult(int result)
    {
        this.code = 810959448;
        this.result = result;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <Provision() %d", this.result);
    }
}
