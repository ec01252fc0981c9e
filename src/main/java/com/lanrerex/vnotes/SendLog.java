/*
 * Logs a send of one vnote: its id and directory, both in hex, plus the file name.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendLog extends MetricRecord
{
    public int vnoteId;
    public int dirId;
    public String fileName;

    public SendLog()
    {
        // Only the code is set here, so the other fields stay 0 or null until the caller fills
        // them.
        this.code = 810961994;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM send %x %x %s", this.vnoteId, this.dirId,
            ((this.fileName != null) ? this.fileName : "null"));
    }
}
