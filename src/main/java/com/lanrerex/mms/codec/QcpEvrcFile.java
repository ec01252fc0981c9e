package com.lanrerex.mms.codec;

import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.file.FileOperations;

/**
 * Converts voice notes between the EVRC forms the server carries (131073: "#!EVRC\n" header and
 * frames; 131074: frames only) and the QCP file (RIFF "QLCM", RFC 3625) the phone plays (131084
 * and 131085 in turn). A frame is a rate byte and 0, 2, 5, 10 or 22 data bytes, the same in both
 * forms, so a conversion only changes the header. Each frame lasts 20 ms.
 */
public final class QcpEvrcFile {

    private static final String QCP_TEMP = "MM-QCP";
    private static final String EVRC_TEMP = "MM-EVRC";
    private static final byte[] EVRC_MAGIC = "#!EVRC\n".getBytes();
    private static final int[] FRAME_DATA = {0, 2, 5, 10, 22};
    // EVRC codec GUID of the QCP fmt chunk, in file byte order.
    private static final int[] EVRC_GUID = {0x8d, 0xd4, 0x89, 0xe6, 0x76, 0x90, 0xb5, 0x46,
        0x91, 0xef, 0x73, 0x6a, 0x51, 0x00, 0xce, 0xb4};

    private static byte[] readAll(String name) {
        FileHolder file = new FileHolder();
        if (FileOperations.openFile(name, file) != 0) {
            return null;
        }
        IntegerHolder len = new IntegerHolder();
        byte[] data = null;
        if (FileOperations.getFileSize(file, len) == 0) {
            data = new byte[len.value];
            if (FileOperations.readFully(file, data, len) != 0 || len.value != data.length) {
                data = null;
            }
        }
        FileOperations.closeFile(file);
        return data;
    }

    private static boolean writeAll(String name, byte[] data) {
        FileOperations.deleteFile(name);
        FileHolder file = new FileHolder();
        if (FileOperations.openFile(name, file) != 0) {
            return false;
        }
        int ret = FileOperations.writeFile(file, data, 0, new IntegerHolder(data.length));
        FileOperations.closeFile(file);
        return ret == 0;
    }

    /** Number of whole frames from start to end, or -1 if a frame is bad or cut short. */
    private static int countFrames(byte[] data, int start, int end) {
        int frames = 0;
        while (start < end) {
            int rate = data[start] & 0xFF;
            if (rate >= FRAME_DATA.length || start + 1 + FRAME_DATA[rate] > end) {
                return -1;
            }
            start += 1 + FRAME_DATA[rate];
            frames++;
        }
        return frames;
    }

    private static void putInt(byte[] b, int at, int v, int n) {
        for (int i = 0; i < n; i++) {
            b[at + i] = (byte) (v >>> (8 * i));
        }
    }

    private static int getInt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    /** Offset and length of the "data" chunk of a QCP file, or null. */
    private static int[] findData(byte[] q) {
        if (q == null || q.length < 12 || !new String(q, 0, 4).equals("RIFF") || !new String(q, 8, 4).equals("QLCM")) {
            return null;
        }
        for (int at = 12; at + 8 <= q.length; ) {
            int len = getInt(q, at + 4);
            if (len < 0 || len > q.length - at - 8) {
                return null;
            }
            if (new String(q, at, 4).equals("data")) {
                return new int[] {at + 8, len};
            }
            at += 8 + len + (len & 1);
        }
        return null;
    }

    /**
     * Writes the EVRC file name as a QCP temp file. On success subType and size name the new
     * file's type and length; on failure null is returned and both stay.
     */
    public static String encodeToQcp(String name, IntegerHolder subType, IntegerHolder size) {
        byte[] e = readAll(name);
        if (e == null) {
            return null;
        }
        int start = 0;
        if (subType.value == 131073) {
            if (e.length < EVRC_MAGIC.length || !new String(e, 0, EVRC_MAGIC.length).equals("#!EVRC\n")) {
                return null;
            }
            start = EVRC_MAGIC.length;
        }
        int frames = countFrames(e, start, e.length);
        if (frames < 0) {
            return null;
        }
        int dataLen = e.length - start;
        int total = 194 + dataLen + (dataLen & 1);
        byte[] q = new byte[total];
        System.arraycopy("RIFF".getBytes(), 0, q, 0, 4);
        putInt(q, 4, total - 8, 4);
        System.arraycopy("QLCMfmt ".getBytes(), 0, q, 8, 8);
        putInt(q, 16, 150, 4);
        q[20] = 1;
        for (int i = 0; i < 16; i++) {
            q[22 + i] = (byte) EVRC_GUID[i];
        }
        putInt(q, 38, 1, 2);
        System.arraycopy("TIA IS-127 Enhanced Variable Rate Codec".getBytes(), 0, q, 40, 39);
        putInt(q, 120, 9600, 2);
        putInt(q, 122, 23, 2);
        putInt(q, 124, 160, 2);
        putInt(q, 126, 8000, 2);
        putInt(q, 128, 16, 2);
        putInt(q, 130, FRAME_DATA.length, 4);
        for (int r = 0; r < FRAME_DATA.length; r++) {
            q[134 + 2 * r] = (byte) (FRAME_DATA[r] + 1);
            q[135 + 2 * r] = (byte) r;
        }
        System.arraycopy("vrat".getBytes(), 0, q, 170, 4);
        putInt(q, 174, 8, 4);
        putInt(q, 178, 1, 4);
        putInt(q, 182, frames, 4);
        System.arraycopy("data".getBytes(), 0, q, 186, 4);
        putInt(q, 190, dataLen, 4);
        System.arraycopy(e, start, q, 194, dataLen);
        if (!writeAll(QCP_TEMP, q)) {
            return null;
        }
        subType.value = (subType.value == 131073) ? 131084 : 131085;
        size.value = q.length;
        return QCP_TEMP;
    }

    /** The reverse of encodeToQcp: 131084 gives 131073 with its header, 131085 gives 131074. */
    public static String decodeQcpToEvrc(String name, IntegerHolder subType, IntegerHolder size) {
        byte[] q = readAll(name);
        int[] data = findData(q);
        if (data == null || countFrames(q, data[0], data[0] + data[1]) < 0) {
            return null;
        }
        int head = (subType.value == 131084) ? EVRC_MAGIC.length : 0;
        byte[] e = new byte[head + data[1]];
        System.arraycopy(EVRC_MAGIC, 0, e, 0, head);
        System.arraycopy(q, data[0], e, head, data[1]);
        if (!writeAll(EVRC_TEMP, e)) {
            return null;
        }
        subType.value = (subType.value == 131084) ? 131073 : 131074;
        size.value = e.length;
        return EVRC_TEMP;
    }

    /** Length in ms of a QCP file, or -1 when it can't be read. */
    public static long getDuration(String fileName, long fileType) {
        byte[] q = readAll(fileName);
        int[] data = findData(q);
        int frames = (data == null) ? -1 : countFrames(q, data[0], data[0] + data[1]);
        return frames < 0 ? -1L : frames * 20L;
    }

    public static void clearEvrcTemp() {
        FileOperations.deleteFile(EVRC_TEMP);
    }

    public static void clearQcpTemp() {
        FileOperations.deleteFile(QCP_TEMP);
    }
}
