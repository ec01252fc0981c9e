package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * This 'start service' metric record is logged when the service is started.
 */
public final class StartServiceMessage extends MetricRecord {
    public int sessionId;

    /**
     * Instantiates a StartServiceMessage instance.
     * 
     * @param sessionId the session id
     */
    public StartServiceMessage (int sessionId) {
        super();
        // Record type code that distinguishes 'start service' records from other metric records.
        this.code = 809780021;

        this.sessionId = sessionId;
    }

    /**
     * When executed, this metric record simply puts itself into the debug log.
     */
    @Override
    public final void execute () {
        // Only the session id is logged, because this record carries no other data.
        DebugLog.logDebug(26,
                          "CM+DMM%d start service",
                          this.sessionId);
    }
}
