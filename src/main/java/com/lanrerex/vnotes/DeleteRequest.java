/*
 * Records whether a vnote delete took place and writes that flag to the debug log under a fixed
 * record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class DeleteRequest extends MetricRecord
{
    public boolean deleted;
    public DeleteRequest(boolean	deleted)
    {
        this.code  = 810959180;
        this.deleted = deleted;
    }
    
    @Override
    public final void execute()
    {
        // %b prints the flag as true or false.
        DebugLog.logDebug(28, "CM+VN <Delete() %b", this.deleted);
    }
}
