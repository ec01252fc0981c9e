/*
 * Logs an outgoing set-read call for one vnote in one directory, with a read flag that the
 * constructor always sets to true.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SetReadRequest extends MetricRecord
{
    public int dirId;
    public int vnoteId;
    public boolean read;
    
    public SetReadRequest(int vnoteId, int dirId)
    {
        this.code = 810959449;
        this.read = true;
        this.vnoteId = vnoteId;
        this.dirId = dirId;
    }

    @Override
    public final void execute()
    {
        // The vnote id is printed in hex and the directory in decimal.
        DebugLog.logDebug(28, "CM+VN >SetRead( %b ), %x, dir %d", this.read, this.vnoteId, this.dirId);
    }
}
