package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Debug record for an outbox note whose send the server refused; its uri is cleared.
 */
public final class SendFailLog extends MetricRecord
{
    public int vnoteId;
    public int sendId;
    public String uri;

    public SendFailLog(int vnoteId, int sendId, String uri)
    {
        this.code = 810962003;
        this.vnoteId = vnoteId;
        this.sendId = sendId;
        this.uri = uri;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VNM send refused %x %x %s", this.vnoteId, this.sendId,
            ((this.uri != null) ? this.uri : "null"));
    }
}
