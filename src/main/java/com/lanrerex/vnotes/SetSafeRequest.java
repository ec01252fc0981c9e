/*
 * Logs an outgoing set-safe call for one vnote in one directory under a fixed record code, with
 * the vnote id shown in hex; the arguments come vnote id first.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SetSafeRequest extends MetricRecord
{
    public int dirId;
    public int vnoteId;

    public SetSafeRequest(int vnoteId, int dirId)
    {
        this.code = 810959160;
        this.vnoteId = vnoteId;
        this.dirId = dirId;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN >SetSafe( %x ), dir %d", this.vnoteId, this.dirId);
    }
}
