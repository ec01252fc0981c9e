/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for the
 * subscribe step.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SubscribeCommand extends MetricRecord {
    public SubscribeCommand() {
        code = 810961991;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR subscribe");
    }
}
