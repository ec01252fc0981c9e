/*
 * Converts between integers and digit strings in base 10 or 16 without exceptions: parsing stops
 * at the first non-digit, and formatting treats ints as unsigned.
 */
package com.lanrerex.core;

import com.lanrerex.integration.logging.Logger;

public final class NumberCodec {

    /**
     * The long result is cast, so values beyond int range keep only their low 32 bits.
     */
    public static int parseDecimal(String str) {
        return (int) parseLong(str, false);
    }

    public static int parseHex(String str) {
        return (int) parseLong(str, true);
    }

    /**
     * Reads digits from the start and stops at the first character outside the base, or at a NUL;
     * no sign or prefix is accepted. parseLong("1Fz", true) gives 31, parseLong("42abc", false)
     * gives 42, and an empty string gives 0.
     */
    public static long parseLong(String str, boolean isHex) {
        Logger.assertTrue(str != null);
        long result = 0;
        int c, index = 0;
        if (isHex) {
            while (true) {
                if (index >= str.length()) {
                    break;
                }
                c = str.charAt(index++);
                if (c == 0) {
                    break;
                } else if ('0' <= c && c <= '9') {
                    result <<= 4;
                    result += (c - '0');
                } else if ('A' <= c && c <= 'F') {
                    result <<= 4;
                    result += (c - 'A' + 0x0A);
                } else if ('a' <= c && c <= 'f') {
                    result <<= 4;
                    result += (c - 'a' + 0x0A);
                } else {
                    break;
                }
            }
        } else {
            while (index < str.length()) {
                c = str.charAt(index++);
                if (c == 0 || c < '0' || c > '9') {
                    break;
                }
                result = result * 10L + (c - '0');
            }
        }
        return result;
    }

    /**
     * The mask makes negatives unsigned: -1 formats as FFFFFFFF or 4294967295.
     */
    public static String formatInt(int value, boolean isHex) {
        return formatLong(0xFFFFFFFFL & value, isHex);
    }

    /**
     * Builds digits right to left from the end of a 32-byte buffer, with uppercase hex letters;
     * the loop runs once for 0, giving "0".
     */
    public static String formatLong(long value, boolean isHex) {
        byte buf[] = new byte[32];
        int last = buf.length - 1;
        Logger.assertTrue(true);
        int radix = isHex ? 16 : 10;
        while (true) {
            byte rem = (byte) (value % radix);
            value /= radix;
            buf[last--] = rem < 10 ? (byte) ('0' + rem) : (byte) ('A' + rem
                    - 10);
            if (value == 0) {
                break;
            }
        }
        return new String(buf, last + 1, buf.length - (last + 1));
    }
}
