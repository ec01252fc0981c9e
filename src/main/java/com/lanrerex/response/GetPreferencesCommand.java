/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for the
 * get-preferences step.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class GetPreferencesCommand extends MetricRecord {
    public GetPreferencesCommand() {
        code = 810962004;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR getpreferences");
    }
}
