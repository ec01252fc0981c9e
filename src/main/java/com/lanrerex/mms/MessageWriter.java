package com.lanrerex.mms;

import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;

/**
 * MessageWriter holds the state needed to write received PDU data
 * to a temporary file and to create the matching PDU object.
 */
public final class MessageWriter {
    final MmsService owner;

    protected FileOperations fileAccess;
    /**
     * The PDU created for the current operation
     */
    public MmsContentPdu pdu;

    /**
     * Whether the temporary file is currently open
     */
    protected boolean tempOpen;
    /**
     * The temporary file incoming data is written to.
     */
    protected FileHolder tempFile;

    /**
     * The PDU type expected for the current operation.
     */
    public int pduType;
    /**
     * Error code of the last failed open or write; 0 if none.
     */
    public int writeStatus;
    public int writeCount;
    public int pending;
    public int readCount;
    /**
     * The message type the PDU was created for.
     */
    public int messageType;
    public int limit;
    public int lastOffset;
    public boolean closed;

    public MessageWriter(MmsService mss, int limit) {
        owner = mss;
        fileAccess = FileOperations.getInstance();
        pdu = null;
        tempOpen = false;
        tempFile = new FileHolder();
        pduType = 0;
        writeStatus = 0;
        writeCount = 0;
        pending = 0;
        readCount = 0;
        messageType = 0;
        this.limit = limit;
        // -1 marks that no offset has been recorded yet.
        lastOffset = -1;
        closed = false;
    }

    /**
     * Creates a PDU of a given message type if one is not already
     * associated with this writer.
     *
     * @param messageType the type of PDU message to create/return
     * @return a <code>MmsContentPdu</code> of type messageType,
     *         null if the messageType is an illegal value.
     */
    public final MmsContentPdu createPdu(int messageType) {
        // A writer keeps one PDU. Later calls must pass the same message type and get the same
        // object back.
        if (pdu != null) {
            // We've already created the pdu.
            DebugLog.assertCondition(messageType == this.messageType);
        } else {
            this.messageType = messageType;
            // Each message type must agree with the pduType set beforehand, for example type 3
            // with pduType 132.
            switch (this.messageType) {
                case 1:
                    DebugLog.assertCondition(pduType == 129);
                    pdu = new MmsSendRequest();
                    break;

                case 3:
                    DebugLog.assertCondition(pduType == 132);
                    pdu = new IncomingMessage();
                    break;

                case 6:
                    DebugLog.assertCondition(pduType == 138);
                    pdu = new MmsSendRequest();
                    break;

                default:
                    DebugLog.assertCondition(false);
                    // On an unknown type messageType is still overwritten, and pdu stays null.
                    return null;
            }
        }
        return pdu;
    }

    /**
     * Close the temporary file if open and reset the write and read counters.
     * This does not reset the pdu or any other state of the writer.
     */
    public final void reset() {
        if (tempOpen) {
            DebugLog.assertCondition(fileAccess.closeFile(tempFile) == 0);
            tempOpen = false;
        }
        writeCount = 0;
        readCount = 0;
    }

    /**
     * Rename the temporary file.
     *
     * @param filename new file
     */
    public final void renameTemp(String filename) {
        DebugLog.assertCondition(!tempOpen);
        // The temporary file must be closed first, as asserted above.
        int error = fileAccess.renameFile("MM-TMP", filename);
        if (error != 0) {
            DebugLog.logError(33, "CM+MMS file err " + error + " rename temp", new Object[0]);
        }
    }

    /**
     * Write the buffer to the temporary file, opening it first if needed.
     * Failures are recorded in writeStatus.
     *
     * @param buffer   data to write
     * @param position file position, updated by the write
     */
    public final void writeToTemp(byte[] buffer, IntegerHolder position) {
        // After any failure, writes are skipped until writeStatus is cleared. reset() does not
        // clear it.
        if (writeStatus == 0) {
            // There were no error in the writeStatus of this writer
            if (!tempOpen) {
                // Open the temp file for reading/writing
                int error = fileAccess.openFile("MM-TMP", tempFile);
                if (error != 0) {
                    DebugLog.logError(33, "CM+MMS file err " + error + " open temp", new Object[0]);
                    // Error 7 maps to status 1100 on both open and write. Other errors map to 1101
                    // on open and 1102 on write.
                    if (error == 7) {
                        writeStatus = 1100;
                    } else {
                        writeStatus = 1101;
                    }
                    return;
                }
                tempOpen = true;
            }

            // now write the current buffer chunk to the temporary file.
            int error = fileAccess.writeFromStart(tempFile, buffer, position);
            if (error != 0) {
                DebugLog.logError(33, "CM+MMS file err " + error + " write temp", new Object[0]);
                if (error == 7) {
                    writeStatus = 1100;
                } else {
                    writeStatus = 1102;
                }
            }
        }
    }

}
