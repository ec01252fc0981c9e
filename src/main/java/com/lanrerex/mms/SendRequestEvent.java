/*
 * Diagnostic record of a queued send request. It holds a length, a size and a url, and execute
 * logs them under the "q msendreq" tag.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendRequestEvent extends MetricRecord {
    public int len;
    public int size;
    public String url;

    public SendRequestEvent(int len, int size, String url) {
        code = 810369346;
        this.len = len;
        this.size = size;
        this.url = url;
    }

    @Override
    public final void execute() {
        // The second number is the sum len + size rather than size itself; for example, len 100
        // and size 400 log 100 and then 500.
        DebugLog.logDebug(33, "CM+MMS q msendreq %d %d %s", len, len + size,
            (url != null) ? url : "null");
    }
}
