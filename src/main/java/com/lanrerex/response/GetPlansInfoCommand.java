/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for the
 * get-plans-info step.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class GetPlansInfoCommand extends MetricRecord {
    public GetPlansInfoCommand() {
        code = 810961994;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR getplansinfo");
    }
}
