/*
 * Diagnostic record of a finished transmission. It holds a retry flag and a message, and execute
 * logs both at debug level.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class TransmitDoneEvent extends MetricRecord {
    public boolean bRetry;
    public String msg;

    public TransmitDoneEvent(boolean bRetry, String msg) {
        code = 810369359;
        this.bRetry = bRetry;
        this.msg = msg;
    }

    @Override
    public final void execute() {
        // A null msg is logged as an empty string, whereas several other records here print "null"
        // instead.
        DebugLog.logDebug(33, "CM+MMS t-done ( retry=%b ) %s", bRetry, (msg != null) ? msg : "");
    }
}
