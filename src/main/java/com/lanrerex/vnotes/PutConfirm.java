/*
 * Logs a put confirmation with a count, a flag and two further numbers under a fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class PutConfirm extends MetricRecord
{
    public int count;
    public boolean flag;
    public int code29;
    public int extra;

    public PutConfirm(int count, boolean flag, int code, int extra)
    {
        // The parameter named code goes into code29, while the inherited code field always gets
        // the constant here.
        this.code = 810961997;
        this.count = count;
        this.flag = flag;
        this.code29 = code;
        this.extra = extra;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM p-cnf( %d, %b ) %d x", this.count, this.flag, this.code29, this.extra);
    }
}
