/*
 * Diagnostic record with no payload. Execute writes one fixed debug line marking that use of the
 * network is finished.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class DoneWithNetEvent extends MetricRecord {
    public DoneWithNetEvent() {
        code = 810369849;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "CM+MMT done with net");
    }
}
