/*
 * Logs that a suspend-send call returned; it carries nothing beyond its fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SuspendSendResult extends MetricRecord
{
    public SuspendSendResult()
    {
        this.code = 810959192;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <SuspendSend()");
    }
}
