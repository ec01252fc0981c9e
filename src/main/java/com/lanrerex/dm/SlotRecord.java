/*
 * Codec for one slot record in SlotTable: status and version are packed as two big-endian 32-bit
 * ints, eight bytes in all. write fills the fields from such bytes and read builds them from the
 * fields; input shorter than eight bytes makes readInt throw an EOFException.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SlotRecord extends Codec {
    public int status;
    public int version;
    final DmService owner;

    protected SlotRecord(DmService service) {
        this.owner = service;
    }

    @Override
    public final void write(byte[] data) throws IOException {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(byteIn);
        this.status = dataIn.readInt();
        this.version = dataIn.readInt();
    }

    @Override
    public final byte[] read() throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        dataOut.writeInt(this.status);
        dataOut.writeInt(this.version);
        dataOut.flush();
        return byteOut.toByteArray();
    }
}
