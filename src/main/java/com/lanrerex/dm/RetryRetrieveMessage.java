package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * This 'retry retrieve' metric record is logged when a retrieval is retried.
 */
public final class RetryRetrieveMessage extends MetricRecord {
    public int sessionId;

    public boolean retrying;

    public int retryCount;

    public int errorCode;

    /**
     * Instantiates a RetryRetrieveMessage instance.
     * 
     * @param sessionId the session id
     * @param retryCount the retry count
     * @param errorCode the error code
     */
    public RetryRetrieveMessage (int sessionId,
                                 int retryCount,
                                 int errorCode) {
        super();
        // Record type code for this record kind, used by MetricRecord consumers to tell record
        // kinds apart. Each record class here sets its own distinct value.
        this.code = 809780304;

        this.sessionId = sessionId;
        // The constructor never takes a retrying flag, so every record starts as false and shows
        // "false" in the log unless a caller sets the public field afterwards.
        this.retrying = false;
        this.retryCount = retryCount;
        this.errorCode = errorCode;
    }

    /**
     * When executed, this metric record simply puts itself into the debug log.
     */
    @Override
    public final void execute () {
        // Logs at level 26 with the session id prefixed, like the other records in this package;
        // the format arguments must stay in the same order as the fields.
        DebugLog.logDebug(26,
                          "CM+DMM%d RetryRetrieve %b %d, err %d",
                          this.sessionId,
                          this.retrying,
                          this.retryCount,
                          this.errorCode);
    }
}
