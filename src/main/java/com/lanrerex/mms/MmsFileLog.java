package com.lanrerex.mms;

import com.lanrerex.core.Clock;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.netmgr.NetManager;

/**
 * Append-only text log of one session's events, kept in a file of at most about 1000 bytes and
 * removed by close().
 */
public final class MmsFileLog {

    /* Reference to parent instance. */
    final AbstractMmsSession owner;
    /* Disk file instance */
    FileOperations file;
    /** Name of the file that holds persistent log of MMS events. */
    String logName;
    /** Enables or disable writing to the log file. */
    boolean enabled;
    /** Temporary storage of log chunks. */
    String logBuffer;
    /** Cleared when the log is read back into logBuffer. */
    boolean changed;


    /**
     * Parametrized constructor.
     *
     * @param logOwner reference to the dependent session instance.
     * @param name     the designated identifier associated with this log.
     */
    public MmsFileLog(final AbstractMmsSession logOwner, final String name) {
        owner = logOwner;
        logName = name;
    }


    /**
     * Appends one entry to the log file while it is below 1000 bytes.
     *
     * @param messageId the id to record, or 0 for a marker entry.
     */
    private void writeLog(final long messageId, final boolean sent, final boolean ack, final boolean read) {
        if (logName != null && enabled) {
            int ret2;
            final FileHolder fHnd = new FileHolder();
            if (file == null) {
                file = FileOperations.getInstance();
            }
            final int openResult = FileOperations.openFile(logName, fHnd);
            if (openResult == 0) {
                final IntegerHolder fSpace = new IntegerHolder();
                ret2 = FileOperations.getFileSize(fHnd, fSpace);
                // Seeks to the end only for a non-empty file; an empty file is written from the
                // start.
                if ((ret2 == 0) && fSpace.value > 0 && fSpace.value < 1000) {
                    ret2 = FileOperations.seekFile(fHnd, 0, 1);
                }
                // At 1000 bytes or more nothing is appended, so the file stops growing near that
                // size.
                if ((ret2 == 0) && (fSpace.value < 1000)) {
                    final StringBuilder sb = new StringBuilder();
                    if (fSpace.value > 0) {
                        sb.append(",");
                    }
                    NetManager.getInstance();
                    int netType = NetManager.getNetworkType();
                    // Entry forms: net_[R_]id, P, net_S or net_M, each followed by ':' and the
                    // clock in upper-case hex, with entries separated by commas.
                    if (messageId > 0) {
                        sb.append(netType);
                        sb.append("_");
                        if (read) {
                            sb.append("R");
                            sb.append("_");
                        }
                        sb.append(messageId);
                        sb.append(":");
                    } else if (sent) {
                        sb.append("P");
                        sb.append(":");
                    } else if (ack) {
                        sb.append(netType);
                        sb.append("_");
                        sb.append("S");
                        sb.append(":");
                    } else if ((read) && (messageId == 0)) {
                        sb.append(netType);
                        sb.append("_");
                        sb.append("M");
                        sb.append(":");
                    }
                    Clock.getInstance();
                    final String outStr = sb.append(Long.toHexString(Clock.now()).toUpperCase()).toString();
                    (fSpace).value = outStr.length();
                    ret2 = FileOperations.writeFromStart(fHnd, outStr.getBytes(), fSpace);
                }
            } else {
                ret2 = 0;
            }
            // A failed open, close or write is only reported through the assertion; the event is
            // dropped.
            if ((openResult != 0) || (FileOperations.closeFile(fHnd) != 0) || (ret2 != 0)) {
                DebugLog.assertCondition(false);
            }
        }
    }

    /**
     * Deletes the underlying persistence file.
     */
    public final void close() {
        if (logName != null) {
            if (logBuffer != null) {
                logBuffer = null;
            }
            enabled = false;
            if (file == null) {
                file = FileOperations.getInstance();
            }
            FileOperations.deleteFile(logName);
        }
    }

    /**
     * The public version of the logEvent method.
     *
     * @param state the event id that has occurred.
     */
    public final void logEvent(final int state) {
        writeLog((long) state, false, false, true);
    }

    /**
     * Dumps timestamp value to backing file.
     *
     * @param timestamp The timestamp that needs storing.
     */
    protected final void logTime(final long timestamp) {
        writeLog(timestamp, false, false, false);
    }

    /**
     * Toggles logging enablement.
     */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (this.enabled) {
            file = FileOperations.getInstance();
        } else {
            file = null;
        }
    }

    /**
     * Logs a read event.
     */
    public final void logReadEvent() {
        // Id 80 is positive, so this writes a net_80 entry rather than the S marker.
        writeLog(80L, false, true, false);

    }

    /**
     * Logs a pending marker.
     */
    public final void logSendEvent() {
        writeLog(0, true, false, false);
    }

    /**
     * Logs an acknowledgement marker.
     */
    public final void logAck() {
        writeLog(0, false, true, false);
    }
}
