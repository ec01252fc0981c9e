/*
 * Holds the 16-byte big-endian header record kept in the record store for each entry.
 * write(byte[]) parses a stored record into the four public fields, and read() serialises them
 * back in the same order, so the two methods must stay symmetric.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.integration.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SyncEntryHeader extends ByteCodec {
    public short key;
    public short parentKey;
    public int timestamp;
    public long sequence;
    final SyncSessionBase owner;


    protected SyncEntryHeader(SyncSessionBase owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void write(byte[] data) throws IOException {
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);

        // Field order and widths must match read(). An array shorter than 16 bytes makes
        // DataInputStream throw EOFException partway through, leaving the fields read so far
        // already updated.
        key = dis.readShort();
        parentKey = dis.readShort();
        timestamp = dis.readInt();
        sequence = dis.readLong();
    }

    @Override
    public final byte[] read() throws IOException {
        byte[] ret = null;

        ByteArrayOutputStream bais = null;
        DataOutputStream dis = null;
        bais = new ByteArrayOutputStream();
        dis = new DataOutputStream(bais);

        dis.writeShort(key);
        dis.writeShort(parentKey);
        dis.writeInt(timestamp);
        dis.writeLong(sequence);
        dis.flush();
        ret = bais.toByteArray();

        return ret;
    }
}
