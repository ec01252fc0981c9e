/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for the
 * start-service step.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class StartServiceCommand extends MetricRecord {
    public StartServiceCommand() {
        code = 810961989;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR start service");
    }
}
