/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for the
 * VttOpen reply.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class VttOpenReplyCommand extends MetricRecord {
    public VttOpenReplyCommand() {
        code = 810962006;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR <VttOpen()");
    }
}
