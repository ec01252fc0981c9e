/*
 * Logs a retrieve retry with a count and an error value under a fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetryRetrieveLog extends MetricRecord
{
    public boolean	retried;
    public int count;
    public int error;

    public RetryRetrieveLog(int count, int error)
    {
        this.code = 810961969;
        // retried starts false, and only a caller writing the public field changes what gets
        // logged.
        this.retried = false;
        this.count = count;
        this.error = error;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28,
            "CM+VNM RetryRetrieve %b %d, err %d", this.retried, this.count, this.error);
    }
}
