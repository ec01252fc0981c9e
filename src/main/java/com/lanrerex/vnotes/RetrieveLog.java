/*
 * Logs the file name being retrieved under a fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetrieveLog extends MetricRecord
{
    public String fileName;
    public RetrieveLog(String fileName)
    {
        this.code = 810961996;
        this.fileName = fileName;
    }

    @Override
    public final void execute()
    {
        // A null name is logged as the text null.
        DebugLog.logDebug(28, "CM+VNM retrieve %s", ((this.fileName != null) ? this.fileName : "null"));
    }
}
