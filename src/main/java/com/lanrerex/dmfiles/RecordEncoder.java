/*
 * Appends one encoded message record to a set's secondary file. save encodes in two passes through
 * the same writers: a measuring pass adds up the size, then a fill pass writes into a buffer of
 * exactly that size. Every writer must therefore count precisely the bytes it writes. On a
 * successful write the message joins the set in sorted order.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.integration.Counter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.h.ObjectHolder;
import com.lanrerex.integration.logging.Logger;

public final class RecordEncoder {
    /**
     * One handle is reused for every save and closed at the end of each.
     */
    FileHolder handle;
    protected FileOps fileAccess;
    protected String pendingName;
    protected byte[] buffer;
    protected int position;
    protected int size;
    /**
     * Selects the pass: true only adds to size, false writes at position.
     */
    protected boolean measuring;

    private void writeByte(byte value) {
        if(this.measuring) {
            ++this.size;
        } else {
            this.buffer[this.position++] = value;
        }

    }

    /**
     * Values below 128 take one byte with the high bit set, so 5 is written as 0x85; larger values
     * use writeVarInt, whose leading count of 1 to 4 has the high bit clear.
     */
    private void writeLength(int value) {
        if(value < 128) {
            if(this.measuring) {
                ++this.size;
            } else {
                this.buffer[this.position++] = (byte)(value | 128);
            }
        } else {
            this.writeVarInt(value);
        }

    }

    /**
     * Emits, in order: 0x80 and the kind with its high bit set; optional 0xA0 type and 0xA1 low
     * four flag bits; 0x81, the type code and the zero-terminated name; for kind 0 an optional
     * 0x82 extra, then 0x83 size and, for a non-zero size, 0x84 offset; for kind 3 a 0x82 extra
     * always; and an optional 0x87 trailer.
     */
    private void writeRecord(DmMessage msg) {
        Logger.assertTrue(MessageSet.isValidType(msg.kind));
        this.writeByte((byte)-128);
        this.writeByte((byte)(msg.kind | 128));
        byte typeByte = MessageSet.typeOf(msg);
        if(typeByte != 0) {
            this.writeByte((byte)-96);
            this.writeLength(typeByte);
        }

        int flagBits = msg.flags & 15;
        if(flagBits != 0) {
            this.writeByte((byte)-95);
            this.writeLength(flagBits);
        }

        this.writeByte((byte)-127);
        this.writeByte(DmServiceBase.typeCodes[msg.type]);
        this.writeString(msg.name);
        this.writeByte((byte)0);
        if(msg.kind == 0) {
            if(msg.extra != 0) {
                this.writeByte((byte)-126);
                this.writeVarInt(msg.extra);
            }

            this.writeByte((byte)-125);
            this.writeLength(msg.size);
            if(msg.size != 0) {
                this.writeByte((byte)-124);
                this.writeLength(msg.offset);
            }
        } else if(msg.kind == 3) {
            this.writeByte((byte)-126);
            this.writeVarInt(msg.extra);
        }

        if(msg.trailer != 0) {
            this.writeByte((byte)-121);
            this.writeLength(msg.trailer);
        }

    }

    private void writeString(String str) {
        if(this.measuring) {
            // Counts the encoded bytes that the fill pass copies, so both passes agree.
            this.size += str.getBytes().length;
        } else {
            byte[] bytes = str.getBytes();
            System.arraycopy(bytes, 0, this.buffer, this.position, bytes.length);
            this.position += bytes.length;
        }

    }

    private void close() {
        if(this.pendingName != null) {
            this.pendingName = null;
        }

        if(FileOps.close(this.handle) != 0) {
            Logger.assertTrue(false);
        }

    }

    // Writes a byte count followed by the value's significant bytes, most significant first.
    private void writeVarInt(int value) {
        // Example: 300 is 0x12C, which has two significant bytes, so it writes 0x02, 0x01, 0x2C; 0
        // still takes one byte and is written as 0x01, 0x00.
        int byteCount = 1;

        // The unsigned shift makes a negative value count as four bytes.
        for(int v = value; (v >>>= 8) != 0; ++byteCount) {
            ;
        }

        if(this.measuring) {
            this.size += byteCount + 1;
        } else {
            this.buffer[this.position++] = (byte)byteCount;

            while(byteCount != 0) {
                this.buffer[this.position++] = (byte)(value >> (--byteCount << 3));
            }
        }

    }

    public final void open() {
        this.fileAccess = FileOps.getInstance();
    }

    /**
     * Asserts a known type, a non-empty name and no pending name, then resets the message's
     * priority to 0 and appends its record once seek(handle, 0, 1) and a position query both
     * succeed. Returns true only when the write succeeds; when opening fails the handle is not
     * closed.
     */
    public final boolean save(MessageSet messages, ObjectHolder msgHolder) {
        boolean success = false;
        Logger.assertTrue(messages != null);
        Logger.assertTrue(DmServiceBase.isKnownFlag(((DmMessage)msgHolder.value).type));
        Logger.assertTrue(((DmMessage)msgHolder.value).name != null && ((DmMessage)msgHolder.value).name.charAt(0) != 0);
        Logger.assertTrue(this.pendingName == null);
        if(FileOps.open(messages.getSecondaryName(), this.handle) != 0) {
            Logger.assertTrue(false);
        } else {
            Counter posAfterSeek = new Counter();
            posAfterSeek.value = 0;
            if(FileOps.seek(this.handle, 0, 1) == 0 && FileOps.getPosition(this.handle, posAfterSeek) == 0) {
                ((DmMessage)msgHolder.value).priority = 0;
                // First pass only measures the record, second pass fills the buffer.
                this.size = 0;
                this.measuring = true;
                this.writeRecord((DmMessage)msgHolder.value);
                // The fill pass writes exactly size bytes into this buffer.
                this.buffer = new byte[this.size];
                this.position = 0;
                this.measuring = false;
                this.writeRecord((DmMessage)msgHolder.value);
                Counter byteCount = new Counter();
                byteCount.value = this.size;
                if(FileOps.writeChunk(this.handle, this.buffer, byteCount) != 0) {
                    Logger.assertTrue(false);
                    // The set's extra flags get the written byte count on either outcome, but only
                    // a successful write adds the message.
                    messages.setExtraFlags(byteCount.value);
                } else {
                    messages.setExtraFlags(byteCount.value);
                    messages.addSorted((DmMessage)msgHolder.value);
                    success = true;
                }

                this.close();
            } else {
                Logger.assertTrue(false);
                this.close();
            }
        }

        return success;
    }

    public RecordEncoder() {
        // Each encoder owns one file handle that save opens and closes.
        this.handle = new FileHolder();
        this.fileAccess = null;
        this.pendingName = null;
        this.buffer = null;
        this.position = 0;
    }
}
