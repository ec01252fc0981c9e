/*
 * Logs the reply to a directory count query under a fixed record code: the count found and a
 * result value, both printed in decimal.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class DirCountResult extends MetricRecord
{
    public int count;
    public int result;
    
    public DirCountResult(int count, int result)
    {
        this.code = 810959174;
        this.count = count;
        this.result = result;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <GetDirCount() %d, %d", this.count, this.result);
    }
}
