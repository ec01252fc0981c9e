/*
 * Logs an outgoing suspend-send call for one vnote in one directory, together with a delete flag.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SuspendSendRequest extends MetricRecord
{
    public int dirId;
    public int vnoteId;
    public boolean delete;
    
    public SuspendSendRequest(int vnoteId, int dirId)
    {
        this.code = 810959191;
        this.vnoteId = vnoteId;
        this.dirId = dirId;
        // delete starts false, and the constructor gives no way to set it, so only writing the
        // public field changes it.
        this.delete = false;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28,
            "CM+VN >SuspendSend( %x ), dir %d, del %b", this.vnoteId, this.dirId, this.delete);
    }
}
