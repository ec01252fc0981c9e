/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for
 * sending VttClose.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class VttCloseSendCommand extends MetricRecord {
    public VttCloseSendCommand() {
        code = 810962007;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR >VttClose()");
    }
}
