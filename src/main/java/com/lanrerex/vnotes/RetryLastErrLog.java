/*
 * Logs a retry check against a last error value that the constructor fixes at 401.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetryLastErrLog extends MetricRecord
{
    public int lastError;
    public RetryLastErrLog()
    {
        this.code = 810962004;
        this.lastError = 401;
    }

    @Override
    public final void execute()
    {
        // The value is joined into the message by concatenation, not through a placeholder.
        DebugLog.logDebug(28, "CM+VNM retry if last err " + this.lastError);
    }
}
