/*
 * Logs an incoming notification carrying a vnote count and a sender string under a fixed record
 * code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class NotifyIndication extends MetricRecord
{
    public int vnoteCount;
    public String sender;
    
    public NotifyIndication(int vnoteCount, String sender)
    {
        this.code = 810961998;
        this.vnoteCount = vnoteCount;
        this.sender = sender;
    }

    @Override
    public final void execute()
    {
        // Unlike ReceiveConfirm, this record hands sender to the log without replacing null.
        DebugLog.logDebug(28, "CM+VNM n-ind( %d, %s )", this.vnoteCount, this.sender);
    }
}
