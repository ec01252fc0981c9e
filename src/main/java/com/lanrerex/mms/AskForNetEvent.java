/*
 * Diagnostic record with no payload. Execute only writes a fixed debug line marking a request for
 * the network.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class AskForNetEvent extends MetricRecord {
    public AskForNetEvent() {
        code = 810369848;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "CM+MMT ask for net");
    }
}
