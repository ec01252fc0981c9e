/*
 * Diagnostic record of a get result. It pairs an integer result with returned text, and execute
 * logs the result before the "get" tag.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class GetEvent extends MetricRecord {
    public int result;
    public String data;

    public GetEvent(int result, String data) {
        code = 810369842;
        this.result = result;
        this.data = data;
    }

    @Override
    public final void execute() {
        // A null data value is passed to the logger as the text "null".
        DebugLog.logDebug(33, "CM+MMT %d get %s", result, (data != null) ? data : "null");
    }
}
