package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * This 'retrieve acknowledge' metric record logs the time until a retrieve
 * acknowledgement, in seconds.
 */
public final class RetrieveAckMessage2 extends MetricRecord {
    public int sessionId;

    public int ackSeconds;

    /**
     * Instantiates a RetrieveAckMessage2 instance.
     * 
     * @param sessionId the session id
     * @param ackSeconds the acknowledgement time
     */
    public RetrieveAckMessage2 (int sessionId,
                                int ackSeconds) {
        super();
        // Record type code that distinguishes this acknowledgement-time record from other metric
        // records.
        this.code = 809780298;

        this.sessionId = sessionId;
        this.ackSeconds = ackSeconds;
    }

    /**
     * When executed, this metric record simply puts itself into the debug log.
     */
    @Override
    public final void execute () {
        // The value is printed as whole seconds, so the caller must convert to seconds before
        // building the record.
        DebugLog.logDebug(26,
                          "CM+DMM%d RetrieveAck in %d sec",
                          this.sessionId,
                          this.ackSeconds);
    }
}
