/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for the
 * post-greeting step.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class PostGreetingCommand extends MetricRecord {
    public PostGreetingCommand() {
        code = 810961996;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR post greeting");
    }
}
