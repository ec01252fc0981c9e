/*
 * Diagnostic record of a queued forward request. It holds a length and an address, and execute
 * logs both with the "q mforwardreq" tag.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ForwardRequestEvent extends MetricRecord {
    public int len;
    public String address;

    public ForwardRequestEvent(int len, String address) {
        code = 810369350;
        this.len = len;
        this.address = address;
    }

    @Override
    public final void execute() {
        // A null address is swapped for the literal text "null" before it reaches the logger, so
        // the logger always gets a string.
        DebugLog.logDebug(33, "CM+MMS q mforwardreq %d %s", len,
            (address != null) ? address : "null");
    }
}
