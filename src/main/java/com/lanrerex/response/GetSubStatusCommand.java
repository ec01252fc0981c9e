/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed line through
 * logInfo rather than logDebug.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class GetSubStatusCommand extends MetricRecord {
    public GetSubStatusCommand() {
        code = 810961992;
    }

    @Override
    public final void execute() {
        DebugLog.logInfo(49, "CM+VTR getsubstatus");
    }
}
