/*
 * Logs the result value returned by a set-sender-name call, printed in decimal, under a fixed
 * record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SetSenderNameResult extends MetricRecord
{
    public int result;

    public SetSenderNameResult(int result)
    {
        this.code = 810959190;
        this.result = result;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN <SetSenderName() %d", this.result);
    }
}
