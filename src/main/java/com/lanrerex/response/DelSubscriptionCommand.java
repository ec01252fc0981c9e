/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for the
 * delete-subscription step.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class DelSubscriptionCommand extends MetricRecord {
    public DelSubscriptionCommand() {
        code = 810961995;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR Del subscription");
    }
}
