/*
 * Diagnostic record of a queued notify response. It holds a length and the response text, and
 * execute logs both with the "q mnotifyrespind" tag.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class NotifyResponseEvent extends MetricRecord {
    public int len;
    public String response;

    public NotifyResponseEvent(int len, String response) {
        code = 810369347;
        this.len = len;
        this.response = response;
    }

    @Override
    public final void execute() {
        // The length fills the first placeholder, and a null response is replaced by the text
        // "null" for the second.
        DebugLog.logDebug(33, "CM+MMS q mnotifyrespind %d %s", len,
            (response != null) ? response : "null");
    }
}
