/*
 * Diagnostic record of a callback. It keeps a type, a count, a length and a text value as public
 * fields, and execute writes all four, in that order, into one debug line after the "cb(" marker.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class CallbackEvent extends MetricRecord {
    public int type;
    public int count;
    public int len;
    public String data;

    public CallbackEvent(int type, int count, int len, String data) {
        code = 810369846;
        this.type = type;
        this.count = count;
        this.len = len;
        this.data = data;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33,
            "CM+MMT cb( " + type + " " + count + " " + len + " " + ((data != null) ? data : "null"));
    }
}
