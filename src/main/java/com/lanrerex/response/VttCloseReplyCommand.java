/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for the
 * VttClose reply.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class VttCloseReplyCommand extends MetricRecord {
    public VttCloseReplyCommand() {
        code = 810962008;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR <VttClose()");
    }
}
