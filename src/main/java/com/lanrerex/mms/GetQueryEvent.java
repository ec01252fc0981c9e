/*
 * Diagnostic record of a queued get. It holds the target url, and execute logs it with the "q get"
 * tag, logging the text "null" when no url is set.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class GetQueryEvent extends MetricRecord {
    public String url;

    public GetQueryEvent(String url) {
        code = 810369345;
        this.url = url;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "CM+MMS q get %s", (url != null) ? url : "null");
    }
}
