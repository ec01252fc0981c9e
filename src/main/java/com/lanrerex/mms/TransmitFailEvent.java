/*
 * Diagnostic record of a failed transmission. It holds an error number, a retry flag and a
 * message, and execute reports them through the error log rather than the debug log.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class TransmitFailEvent extends MetricRecord {
    public int err;
    public boolean bRetry;
    public String msg;

    public TransmitFailEvent(int err, boolean bRetry, String msg) {
        code = 810369358;
        this.err = err;
        this.bRetry = bRetry;
        this.msg = msg;
    }

    @Override
    public final void execute() {
        // The arguments are packed into an Object array, so err and bRetry are boxed, and a null
        // msg becomes an empty string.
        DebugLog.logError(33, "CM+MMS t-fail ( %d, %b ) %s",
            new Object[]{err, bRetry, (msg != null) ? msg : ""});
    }
}
