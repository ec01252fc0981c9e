/*
 * Logs an outgoing info query for one vnote in one directory under a fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class InfoRequest extends MetricRecord
{
    public int dirId;
    public int vnoteId;
    
    /**
     * The constructor takes the vnote id first and the directory second, the reverse of the field
     * order.
     */
    public InfoRequest(int vnoteId, int dirId)
    {
        this.code = 810959185;
        this.vnoteId = vnoteId;
        this.dirId = dirId;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN >GetInfo( %x ), dir %d", this.vnoteId, this.dirId);
    }
}
