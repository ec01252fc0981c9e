/*
 * Parses the leading decimal or hexadecimal digits of a string and prints non-negative numbers in
 * either base. The other public methods simply forward to parseNumber or formatNumber.
 */
package com.lanrerex.runtime;

import com.lanrerex.integration.diagnostics.DebugLog;

public final class IdFormatter {
    public static int parseDecimal(String str) {
        // The cast keeps only the low 32 bits of larger values.
        return (int) parseNumber(str, false);
    }

    /**
     * z selects hex. Reading stops quietly at a NUL or the first non-digit, so "42x" gives 42, hex
     * "1A3" gives 419 and an empty string gives 0. No sign is accepted, and overflow wraps in long
     * arithmetic.
     */
    public static long parseNumber(String str, boolean z) {
        long j;
        DebugLog.assertCondition(str != null);
        long length = 0;
        int i = 0;
        if (z) {
            while (i < str.length()) {
                int i2 = i + 1;
                char cCharAt = str.charAt(i);
                if (cCharAt == 0) {
                    break;
                }
                if ('0' <= cCharAt && cCharAt <= '9') {
                    j = (length << 4) + (cCharAt - '0');
                    i = i2;
                    length = j;
                } else {
                    if ('A' <= cCharAt && cCharAt <= 'F') {
                        j = (length << 4) + ((cCharAt - 'A') + 10);
                    } else {
                        if ('a' > cCharAt || cCharAt > 'f') {
                            break;
                        }
                        j = (length << 4) + ((cCharAt - 'a') + 10);
                    }
                    i = i2;
                    length = j;
                }
            }
        } else {
            while (i < str.length()) {
                int i3 = i + 1;
                char cCharAt2 = str.charAt(i);
                if (cCharAt2 == 0) {
                    break;
                }
                if ('0' > cCharAt2 || cCharAt2 > '9') {
                    break;
                }
                j = (length * 10) + (cCharAt2 - '0');
                i = i3;
                length = j;
            }
        }
        return length;
    }

    public static String toHex(int i) {
        // Masking turns the int into its unsigned value, so formatNumber never sees a negative:
        // toHex(-1) gives "FFFFFFFF".
        return formatNumber(i & 4294967295L, true);
    }

    /**
     * Writes digits backwards from the least significant end into 32 bytes, which is room for any
     * long. Hex uses uppercase because 10 + 55 is 'A'. Zero still yields "0", because one digit is
     * written before j is tested.
     */
    public static String formatNumber(long j, boolean z) {
        byte b;
        byte[] bArr = new byte[32];
        int length = bArr.length - 1;
        DebugLog.assertCondition(true);
        int i = z ? 16 : 10;
        while (true) {
            byte b2 = (byte) (j % i);
            j /= i;
            if (b2 < 10) {
                b = (byte) (b2 + 48);
            } else {
                b = (byte) (b2 + 55);
            }
            int i2 = length - 1;
            bArr[length] = b;
            if (j == 0) {
                return new String(bArr, i2 + 1, bArr.length - (i2 + 1));
            }
            length = i2;
        }
    }

    public static int parseHex(String str) {
        return (int) parseNumber(str, true);
    }

    public static int parseInt(String str) {
        return parseDecimal(str);
    }

    public static long parseLong(String str, boolean z) {
        return parseNumber(str, z);
    }

    public static String format(long j, boolean z) {
        return formatNumber(j, z);
    }

    public static String formatId(long j, boolean z) {
        return formatNumber(j, z);
    }
}
