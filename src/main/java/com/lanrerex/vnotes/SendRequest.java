/*
 * Logs an outgoing send call for one vnote under a fixed record code, with the id printed in hex.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendRequest extends MetricRecord
{
    public int vnoteId;

    public SendRequest(int vnoteId)
    {
        this.code = 810959181;
        this.vnoteId = vnoteId;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN >Send( %x )", this.vnoteId);
    }
}
