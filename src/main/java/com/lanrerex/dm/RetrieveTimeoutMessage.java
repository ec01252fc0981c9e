package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * This 'retrieve' metric record logs the time until a retrieve, in seconds.
 */
public final class RetrieveTimeoutMessage extends MetricRecord {
    public int sessionId;

    public int retrieveSeconds;

    /**
     * Instantiates a RetrieveTimeoutMessage instance.
     * 
     * @param sessionId the session id
     * @param retrieveSeconds the retrieve time
     */
    public RetrieveTimeoutMessage (int sessionId,
                                   int retrieveSeconds) {
        super();
        // Record type code that distinguishes the retrieve-time record from the send-time record.
        this.code = 809780300;

        this.sessionId = sessionId;
        this.retrieveSeconds = retrieveSeconds;
    }

    /**
     * When executed, this metric record simply puts itself into the debug log.
     */
    @Override
    public final void execute () {
        // The value is printed as whole seconds, for example "Retrieve in 12 sec".
        DebugLog.logDebug(26,
                          "CM+DMM%d Retrieve in %d sec",
                          this.sessionId,
                          this.retrieveSeconds);
    }
}
