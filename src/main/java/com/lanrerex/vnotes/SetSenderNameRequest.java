/*
 * Logs an outgoing set-sender-name call with the name under a fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SetSenderNameRequest extends MetricRecord
{
    public String senderName;
    
    public SetSenderNameRequest(String senderName)
    {
        this.code = 810959189;
        this.senderName = senderName;
    }

    @Override
    public final void execute()
    {
        // A null name is written as the text null.
        DebugLog.logDebug(28,
            "CM+VN >SetSenderName(%s) ", (this.senderName == null ? "null" : this.senderName));
    }
}
