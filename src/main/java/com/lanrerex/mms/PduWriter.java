package com.lanrerex.mms;

import com.lanrerex.auth.ByteWriter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.mms.content.MimeType;

/**
 * Encodes outgoing PDUs in the form PduReader and MmsService.receiveData decode: a header is its
 * code byte and a value; an absent value (null or 0) writes nothing. The sizeOf methods run the
 * same writes as MmsService with sizingOnly set, so the buffer they size is filled exactly.
 */
public final class PduWriter extends ByteWriter {

    public FileOperations fileStore;

    public PduWriter() {
        super();
    }

    public final void begin(byte[] buf, int len) {
        DebugLog.assertCondition(buf != null && buf.length >= len);
        buffer = buf;
        position = 0;
        size = 0;
        sizingOnly = false;
    }

    /**
     * Bytes written since begin, or counted while sizing.
     */
    public final int length() {
        return sizingOnly ? size : position;
    }

    private void writeByte(int b) {
        if (sizingOnly) {
            ++size;
        } else {
            buffer[position++] = (byte) b;
        }
    }

    /**
     * Unsigned variable-length integer, 7 bits a byte, high bit set on all but the last.
     */
    public final void writeUintVar(int val) {
        int shift = 28;
        while (shift > 0 && (val >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            writeByte(((val >>> shift) & 0x7F) | 0x80);
        }
        writeByte(val & 0x7F);
    }

    private void writeValueLength(int len) {
        if (len < 31) {
            writeByte(len);
        } else {
            writeByte(31);
            writeUintVar(len);
        }
    }

    private static int longSize(int val) {
        PduWriter w = sizing();
        w.writeVarLong(val & 0xFFFFFFFFL);
        return w.size;
    }

    private static int stringSize(String str) {
        return str.length() + 1;
    }

    /**
     * A phone number gets the "/TYPE=PLMN" suffix and an e-mail address angle brackets, the two
     * forms PduReader takes an address from.
     */
    private static String address(String addr) {
        String a = addr.trim();
        return (a.indexOf('@') > 0) ? "<" + a + ">" : a + "/TYPE=PLMN";
    }

    /** A token header, such as message type or content type. */
    public final void writeHeader(int code, int value) {
        if (value != 0) {
            writeByte(code);
            writeByte(value);
        }
    }

    /** An address header, written once per comma-separated address. */
    public final void writeHeader(int code, String addresses) {
        if (addresses != null) {
            String[] list = addresses.split(",");
            for (int i = 0; i < list.length; i++) {
                if (list[i].trim().length() > 0) {
                    writeByte(code);
                    writeString(address(list[i]));
                }
            }
        }
    }

    /** A text header. */
    public final void writeText(int code, String text) {
        if (text != null) {
            writeByte(code);
            writeString(text);
        }
    }

    /** A long-integer header, such as the date. */
    public final void writeText(int code, int value) {
        if (value != 0) {
            writeByte(code);
            writeVarLong(value & 0xFFFFFFFFL);
        }
    }

    /** A date-value header holding an absolute time. */
    public final void writeLong(int code, int value) {
        if (value != 0) {
            writeByte(code);
            writeValueLength(1 + longSize(value));
            writeByte(128);
            writeVarLong(value & 0xFFFFFFFFL);
        }
    }

    /** The version header that follows message type and transaction id: 1.0. */
    public final void endHeaders() {
        writeByte(141);
        writeByte(0x90);
    }

    /** The from header with an address present. */
    public final void writeFrom(String from) {
        if (from != null) {
            String a = address(from);
            writeByte(137);
            writeValueLength(1 + stringSize(a));
            writeByte(128);
            writeString(a);
        }
    }

    /** An application header: name and value as text. */
    public final void writeNamed(String name, String value) {
        if (name != null && value != null) {
            writeString(name);
            writeString(value);
        }
    }

    /** An application header with a number, in the hex that receiveData parses. */
    public final void writeNamed(String name, int value) {
        if (value != 0) {
            writeNamed(name, Long.toHexString(value & 0xFFFFFFFFL).toUpperCase());
        }
    }

    public final void writePartCount(int count) {
        writeUintVar(count);
    }

    private void writeContentType(int code) {
        switch (code) {
        case 524289:
            writeByte(131);
            break;
        case 524290:
            writeByte(1);
            writeByte(168);
            break;
        default:
            String name = MimeType.getMimeString(code);
            DebugLog.assertCondition(name != null);
            writeString(name == null ? "application/octet-stream" : name);
        }
    }

    /** A part header: header length, data length and content type (part.offset). */
    public final void writePart(MmsLogEntry part) {
        PduWriter w = sizing();
        w.writeContentType(part.offset);
        writeUintVar(w.size);
        writeUintVar(part.length);
        writeContentType(part.offset);
    }

    /** Copies len bytes from the open file into the buffer. */
    public final void writeData(FileHolder file, int len) {
        if (sizingOnly) {
            size += len;
            return;
        }
        byte[] tmp = new byte[len];
        IntegerHolder got = new IntegerHolder(len);
        int done = 0;
        while (done < len) {
            got.value = len - done;
            if (FileOperations.readFile(file, tmp, got) != 0 || got.value == 0) {
                break;
            }
            System.arraycopy(tmp, 0, buffer, position + done, got.value);
            done += got.value;
        }
        DebugLog.assertCondition(done == len);
        position += len;
    }

    private static PduWriter sizing() {
        PduWriter w = new PduWriter();
        w.sizingOnly = true;
        return w;
    }

    public static int sizeOfCount(int count) {
        PduWriter w = sizing();
        w.writeUintVar(count);
        return w.size;
    }

    public static int sizeOfPart(MmsLogEntry part) {
        PduWriter w = sizing();
        w.writePart(part);
        return w.size;
    }

    public static int sizeOfParts(MmsLogEntry[] parts, int count) {
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += sizeOfPart(parts[i]) + parts[i].length;
        }
        return total;
    }

    public static int sizeOf(MmsSendRequest2 sm) {
        PduWriter w = sizing();
        w.writeHeader(140, 128);
        w.writeText(152, sm.transactionId);
        w.endHeaders();
        w.writeText(133, sm.date);
        w.writeNamed("date-created", sm.dateCreated);
        w.writeNamed("flags", sm.flags);
        w.writeFrom(sm.from);
        w.writeNamed("from-name", sm.fromName);
        w.writeNamed(sm.fromAddress, sm.fromType);
        w.writeHeader(151, sm.subject);
        w.writeHeader(130, sm.to);
        w.writeHeader(129, sm.cc);
        w.writeText(150, sm.bcc);
        w.writeHeader(138, sm.contentClass);
        w.writeLong(136, sm.expiry);
        w.writeLong(135, sm.deliveryTime);
        w.writeHeader(143, sm.messageClass);
        w.writeHeader(148, sm.senderVisibility);
        w.writeHeader(134, sm.deliveryReport);
        w.writeHeader(144, sm.readReport);
        w.writeHeader(156, sm.priority);
        w.writeLong(157, sm.replyChargingDeadline);
        w.writeText(159, sm.replyChargingSize);
        w.writeText(158, sm.replyChargingId);
        w.writeNamed("in-reply-to", sm.inReplyTo);
        w.writeHeader(132, 163);
        return w.size;
    }

    public static int sizeOf(MmsForwardRequest fwd) {
        PduWriter w = sizing();
        w.writeHeader(140, 137);
        w.writeText(152, fwd.transactionId);
        w.endHeaders();
        w.writeText(133, fwd.date);
        w.writeNamed("date-created", fwd.dateCreated);
        w.writeNamed("flags", fwd.flags);
        w.writeFrom(fwd.from);
        w.writeNamed("from-name", fwd.fromName);
        w.writeHeader(151, fwd.subject);
        w.writeHeader(130, fwd.to);
        w.writeHeader(129, fwd.cc);
        w.writeLong(136, fwd.deliveryTime);
        w.writeLong(135, fwd.expiry);
        w.writeHeader(145, fwd.messageClass);
        w.writeHeader(134, fwd.deliveryReport);
        w.writeHeader(144, fwd.readReport);
        w.writeText(131, fwd.recipients);
        return w.size;
    }

    public static int sizeOf(MmsDeliveryInd ind) {
        PduWriter w = sizing();
        w.writeHeader(140, 131);
        w.writeText(152, ind.contentId);
        w.endHeaders();
        w.writeNamed("date-notified", ind.status);
        w.writeNamed("retrieval-log", ind.uri);
        w.writeHeader(149, ind.expiry);
        w.writeHeader(145, ind.size);
        return w.size;
    }
}
