/*
 * Diagnostic record of a redirect. It stores the target location, and execute writes it after
 * "redir to", printing the text "null" when no location was given.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RedirectEvent extends MetricRecord {
    public String location;

    public RedirectEvent(String location) {
        code = 810369847;
        this.location = location;
    }

    @Override
    public final void execute() {
        DebugLog.logDebug(33, "CM+MMT  redir to " + ((location != null) ? location : "null"));
    }
}
