/*
 * Logs a send retry with a count and the last error under a fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetrySendLog extends MetricRecord
{
    public boolean retried;
    public int count;
    public int lastError;
    
    public RetrySendLog(int count, int lastError)
    {
        this.code = 810961991;
        // retried starts true here, the opposite of RetryRetrieveLog; callers may overwrite the
        // public field before execute runs.
        this.retried = true;
        this.count = count;
        this.lastError = lastError;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28,
            "CM+VNM RetrySend %b %d last err %d ", this.retried, this.count, this.lastError);
    }
}
