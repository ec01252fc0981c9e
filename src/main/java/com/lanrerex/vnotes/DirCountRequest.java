/*
 * Logs an outgoing directory count query for one directory index, tagged with a fixed record code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class DirCountRequest extends MetricRecord
{

    public int dirIndex;

    public DirCountRequest(int dirIndex)
    {
        this.code = 810959173;
        this.dirIndex = dirIndex;
    }

    @Override
    public final void execute()
    {
        // The index is printed in decimal after the '>' marker used by outgoing requests.
        DebugLog.logDebug(28, "CM+VN >GetDirCount( %d )", this.dirIndex);
    }
}
