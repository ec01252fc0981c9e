/*
 * Sets the inherited code field to a fixed value, and execute writes one fixed debug line for
 * sending VttOpen.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class VttOpenSendCommand extends MetricRecord {
    public VttOpenSendCommand() {
        code = 810962005;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(49, "CM+VTR >VttOpen()");
    }
}
