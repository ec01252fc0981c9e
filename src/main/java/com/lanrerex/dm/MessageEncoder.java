package com.lanrerex.dm;

import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.holders.ObjectRef;

public final class MessageEncoder {

  // handle of the open queue data file
  FileHolder handle = new FileHolder();

  protected FileOperations file = null;

  // must be null when an entry is stored
  protected String pendingName = null;

  // byte count accumulated while measuring
  protected int measuredSize;

  // when set, bytes are only counted instead of written
  protected boolean measuring;

  // where the encoded entry is built
  protected byte[] buffer = null;

  // current write position in buffer
  protected int position = 0;

  /**
   * Every writer checks measuring so the same encode pass can first size the buffer and then fill
   * it; the two passes must emit identical byte counts.
   */
  private void writeByte(byte ch) {
    if (measuring) {
      measuredSize++;
    } else {
      buffer[position++] = ch;
    }
  }

  /**
   * Values under 128 take one byte with the high bit set, e.g. 5 becomes 0x85; larger values fall
   * back to the length-prefixed form.
   */
  private void writeVarInt(int val) {
    if (val < 128) {
      if (measuring) {
        measuredSize++;
      } else {
        buffer[position++] = (byte) (val | 0x80);
      }
    } else {
      writeLength(val);
    }
  }

  private void writeMessage(RecordEntry rec) {
    byte temp;
    DebugLog.assertCondition((rec.state >= 0) &&
        (rec.state < 5));

    // Encoded layout: 0x80 and the state, optional 0xa0/0xa1 option nibbles, 0x81 and the path,
    // the address and a zero byte, then state-dependent fields and an optional 0x87 tag.
    writeByte((byte) 0x80);
    writeByte((byte) (rec.state | 0x80));

    // The high nibble of options, e.g. 0x35 gives 3 here and 5 below; a zero nibble is left out
    // entirely.
    temp = (byte) ((rec.options & 0xf0) >> 4);
    if (temp != 0) {
      writeByte((byte) 0xa0);
      writeVarInt(temp);
    }

    temp = (byte) (rec.options & 0x0f);
    if (temp != 0) {
      writeByte((byte) 0xa1);
      writeVarInt(temp);
    }

    writeByte((byte) 0x81);

    writeString(DmBase.paths[rec.slot]);

    // the address, then a zero terminator
    writeString(rec.address);
    writeByte((byte) 0x00);

    // Only state 0 carries length and sequence, and the sequence only when the length is non-zero;
    // state 3 always carries its priority.
    if (rec.state == 0) {
      if (rec.priority != 0) {
        writeByte((byte) 0x82);
        writeLength(rec.priority);
      }

      writeByte((byte) 0x83);
      writeVarInt(rec.length & 0xFFFF);

      if (rec.length != 0) {
        writeByte((byte) 0x84);
        writeVarInt(rec.sequence);
      }

    } else if (rec.state == 3) {
      writeByte((byte) 0x82);
      writeLength(rec.priority);
    }

    if (rec.tag != 0) {
      writeByte((byte) 0x87);
      writeVarInt(rec.tag);
    }
  }

  /**
   * Counts the encoded bytes that the fill pass copies, so both passes agree.
   */
  private void writeString(String value) {
    if (measuring) {
      measuredSize += value.getBytes().length;
    } else {
      byte[] bytes = value.getBytes();
      System.arraycopy(bytes, 0, buffer, position, bytes.length);
      position += bytes.length;
    }
  }

  // cleanup
  private void reset() {
    int status;

    if (pendingName != null) {
      pendingName = null;
    }
    status = FileOperations.closeFile(handle);
    if (status != 0) {
      DebugLog.assertCondition(false);
    }
  }

  /**
   * Example: 0x1234 needs 2 bytes and is written as 02 12 34; measuring adds 3 to match.
   */
  private void writeLength(int value) {
    // a byte count followed by the value's significant bytes, most significant first

    int bytes = 1;
    for (int i = value >>> 8; i != 0; i = i >>> 8) {
      bytes++;
    }
    if (measuring) {
      measuredSize += bytes + 1;
    } else {
      buffer[position++] = (byte) bytes;

      while (bytes != 0) {
        buffer[position++] = (byte) (value >> ((--bytes) << 3));
      }
    }
  }

  public MessageEncoder() {
  }

  // do any one-time initialization of the encoder
  public final void open() {
    file = FileOperations.getInstance();
  }

  // append the encoded entry to the queue's data file and add it to the queue
  public final boolean store(RecordQueue secondary,
                             ObjectRef msg) {
    boolean status;
    status = false;
    DebugLog.assertCondition(secondary != null);
    DebugLog.assertCondition(DmBase.isValidSlot(((RecordEntry) msg.value).slot));
    DebugLog.assertCondition((((RecordEntry) msg.value).address != null) &&
        ((((RecordEntry) msg.value).address.charAt(0) != 0)));
    DebugLog.assertCondition(pendingName == null);

    /* open the file */
    if (FileOperations.openFile(secondary.getSecondaryPath(), handle) != 0) {
      DebugLog.assertCondition(false);
      return status;
    }

    IntegerHolder oldPosition = new IntegerHolder();
    oldPosition.value = 0;
    // Seek to the end and record it, so the used size becomes the old end plus whatever got
    // written, even after a failed write.
    if ((FileOperations.seekFile(handle, 0, 1) != 0) ||
        (FileOperations.getFilePosition(handle, oldPosition) != 0)) {
      DebugLog.assertCondition(false);
      reset();
      return status;
    }

    ((RecordEntry) msg.value).recordId = 0;
    // First pass only measures, so the buffer can be allocated at the exact size before the second
    // pass fills it.
    measuredSize = 0;
    measuring = true;
    writeMessage(((RecordEntry) msg.value));
    buffer = new byte[measuredSize];
    position = 0;
    measuring = false;
    writeMessage(((RecordEntry) msg.value));

    IntegerHolder bytesWritten = new IntegerHolder();
    bytesWritten.value = measuredSize;
    // bytesWritten comes back holding the count written, which feeds the used size on both paths.
    status = (FileOperations.writeFromStart(handle, buffer, bytesWritten) == 0);
    if (!status) {
      DebugLog.assertCondition(false);
      secondary.setUsedSize(oldPosition.value + bytesWritten.value);
      reset();
      status = false;
    } else {
      secondary.setUsedSize(oldPosition.value + bytesWritten.value);
      // add the entry to the queue
      secondary.insert(((RecordEntry) msg.value));
      reset();
      status = true;
    }
    return status;
  }
}
