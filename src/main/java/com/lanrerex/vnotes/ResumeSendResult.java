/*
 * Logs that a resume-send call returned; it carries no data beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ResumeSendResult extends MetricRecord
{
    public ResumeSendResult()
    {
        this.code = 810959194;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <ResumeSend()");
    }
}
