/*
 * Keeps one acknowledgement (message id, response status and recipient) in a database record, with
 * the item at index 0 mirrored in memory. open(recordId) binds to the CmDatabase singleton, zeroes
 * the fields and loads that first item, if any. saveAck serializes a new item and adds it, filling
 * the cached fields only when nothing is cached yet. clear deletes the item at index 0 and loads
 * whatever item then sits at index 0. open must run before the other methods, because it sets
 * database and recordId.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.ByteArrayHolder;
import com.lanrerex.integration.IntHolder;
import com.lanrerex.integration.database.CmDatabase;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AckStore {
    /**
     * Used only by open, to update the session's receive log once the stored ack is known.
     */
    final AbstractMmsSession session;
    protected short recordId;
    protected CmDatabase database;
    /**
     * Serialized bytes of the cached ack; null means no ack is cached, which is what hasAck
     * reports.
     */
    protected byte[] ackBytes;
    public int messageId;
    public int responseStatus;
    public String recipient;

    public AckStore(final AbstractMmsSession session) {
        super();
        this.session = session;
    }

    /**
     * Decodes the item at index 0 in the order saveAck writes it: int, int, then a UTF string. It
     * requires an empty cache. When the record holds no items, the fields keep the zero and null
     * values that open and clear set just before calling it.
     */
    private void loadAck() {
        DebugLog.assertCondition(this.ackBytes == null);
        if (this.database.getItemCount(this.recordId) == 0) {
            return;
        }

        IntHolder intHolder = new IntHolder(0);
        // Item ids are not positions, so position 0 is first mapped to its item id before the item
        // is read.
        final boolean found = this.database.indexToId(this.recordId, 0, intHolder);
        final short itemId = (short) intHolder.value;
        DebugLog.assertCondition(found);

        final ByteArrayHolder byteHolder = new ByteArrayHolder();
        DebugLog.assertCondition(this.database.readItem(this.recordId, itemId, byteHolder));
        this.ackBytes = byteHolder.data;

        DebugLog.assertCondition(this.ackBytes != null);
        try {
            final ByteArrayInputStream bins = new ByteArrayInputStream(this.ackBytes);
            final DataInputStream dins = new DataInputStream(bins);

            this.messageId = dins.readInt();
            this.responseStatus = dins.readInt();
            this.recipient = dins.readUTF();
        } catch (IOException e) {
            // On a decode failure ackBytes stays set, and the fields keep whatever was read before
            // the exception.
            DebugLog.logError(33, "Error reading retrieve ack from database." + e, new Object[0]);
        }
    }

    /**
     * Drops only the cached bytes. The decoded fields and the stored database item are left as
     * they are.
     */
    public final void clearCache() {
        if (this.ackBytes != null) {
            this.ackBytes = null;
        }
    }

    /**
     * Layout: 4-byte messageId, 4-byte responseStatus, then writeUTF's 2-byte length and modified
     * UTF-8 text. For example, recipient "ab" gives 4 + 4 + 2 + 2 = 12 bytes.
     */
    public final void saveAck(final int messageId, final int responseStatus, final String recipient) {
        final byte[][] holder = new byte[1][];
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(messageId);
            dataOutputStream.writeInt(responseStatus);
            dataOutputStream.writeUTF(recipient);
            dataOutputStream.flush();
        }
        catch (IOException ex) {
            DebugLog.logError(33, "Add Ret Ack Exception: " + ex.toString(), new Object[0]);
        }
        final byte[] array = byteArrayOutputStream.toByteArray();
        final IntHolder intHolder = new IntHolder();
        final boolean added = this.database.addItem(this.recordId, intHolder, array, array.length);
        DebugLog.assertCondition(added);
        if (!added) {
            DebugLog.logError(33, "Error adding ack for " + recipient + " to DB", new Object[0]);
        }
        holder[0] = array;
        // The cache is filled only when empty, so after a second saveAck the fields still describe
        // the item loaded first, not the newest one.
        if (this.ackBytes == null) {
            this.ackBytes = holder[0];
            this.messageId = messageId;
            this.responseStatus = responseStatus;
            this.recipient = recipient;
        }
    }

    /**
     * Resets all state before loading, so reopening with another recordId never shows the previous
     * record's ack.
     */
    public final void open(final short recordId) {
        this.database = CmDatabase.getInstance();
        this.messageId = 0;
        this.responseStatus = 0;
        this.recipient = null;
        this.ackBytes = null;
        this.recordId = recordId;
        this.loadAck();
        if (this.session.receiveLog != null) {
            // The receive log is enabled only while sendHelper has an active entry and no ack is
            // stored yet.
            this.session.receiveLog.setEnabled(this.session.sendHelper.hasActive() && this.ackBytes == null);
            this.session.receiveLog.logSendEvent();
        }
    }

    /**
     * Requires a cached ack. It removes the item at index 0, then loadAck pulls the next item at
     * index 0, if one exists, into the cache.
     */
    public final void clear() {
        DebugLog.assertCondition(this.ackBytes != null);
        this.ackBytes = null;
        this.messageId = 0;
        this.responseStatus = 0;
        this.recipient = null;
        final IntHolder intHolder = new IntHolder(0);
        final boolean found = this.database.indexToId(this.recordId, 0, intHolder);
        final short itemId = (short) intHolder.value;
        DebugLog.assertCondition(found);
        DebugLog.assertCondition(this.database.deleteItemById(this.recordId, itemId));
        this.loadAck();
    }

    public final boolean hasAck() {
        return this.ackBytes != null;
    }
}
