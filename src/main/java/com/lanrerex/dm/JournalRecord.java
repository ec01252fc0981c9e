/*
 * Converts a journal entry's two file ids, flag total and stamp to and from a 16-byte big-endian
 * layout using Data streams. write parses the bytes and read builds them, so both must keep the
 * same field order.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.Codec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class JournalRecord extends Codec {
   public long moment;
   public short second;
   public int total;
   public short first;
   final JournalBase owner;

   protected JournalRecord(JournalBase owner) {
      this.owner = owner;
   }

   @Override
   public final void write(byte[] bytes) throws IOException {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
      DataInputStream input = new DataInputStream(byteStream);
      // Fields are taken in the order read() emits them, and input shorter than 16 bytes throws
      // EOFException.
      this.first = input.readShort();
      this.second = input.readShort();
      this.total = input.readInt();
      this.moment = input.readLong();
   }

   @Override
   public final byte[] read() throws IOException {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteStream);
      output.writeShort(this.first);
      output.writeShort(this.second);
      output.writeInt(this.total);
      output.writeLong(this.moment);
      output.flush();
      return byteStream.toByteArray();
   }
}
