/*
 * Logs an outgoing resume-send call under a fixed record code for one vnote in one directory, with
 * the vnote id shown in hex.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ResumeSendRequest extends MetricRecord
{
    public int dirId;
    public int vnoteId;
    
    /**
     * The arguments come vnote id first and directory second.
     */
    public ResumeSendRequest(int vnoteId, int dirId)
    {
        this.code = 810959193;
        this.vnoteId = vnoteId;
        this.dirId = dirId;
    }

    @Override
    public final void execute()
    {
        DebugLog.logDebug(28, "CM+VN >ResumeSend( %x ), dir %d", this.vnoteId, this.dirId);
    }
}
