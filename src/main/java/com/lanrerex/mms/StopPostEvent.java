/*
 * Diagnostic record of an attempt to stop a post to a url. Execute logs the url, and unlike the
 * other records here, its message has no "CM+" prefix.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class StopPostEvent extends MetricRecord {
    public String url;

    public StopPostEvent(String url) {
        code = 810369351;
        this.url = url;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "MMS try stop post %s", (url != null) ? url : "null");
    }
}
