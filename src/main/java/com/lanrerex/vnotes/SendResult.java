/*
 * Logs whether a send call succeeded under a fixed record code, printing the flag as true or
 * false.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendResult extends MetricRecord
{
    public boolean sent;
    
    public SendResult(boolean sent)
    {
        this.code = 810959182;
        this.sent = sent;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <Send() %b", this.sent);
    }
}
