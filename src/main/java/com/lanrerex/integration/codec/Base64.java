/*
 * Encodes a byte array to standard Base64 as ASCII bytes, using the alphabet A–Z, a–z, 0–9, '+',
 * '/' with '=' padding. A static initializer builds the lookup tables once, and the stateless
 * encode method uses only the encode table. Every 3 input bytes become 4 output bytes, and a
 * trailing 1 or 2 bytes become one padded group.
 */
package com.lanrerex.integration.codec;

public final class Base64 {

    private static final byte[] encodeTable;

    private static final byte[] decodeTable;

    static {
        // The decode table maps an ASCII code to its 6-bit value and holds -1 for every other code
        // below 255, so 'A' maps to 0, 'a' to 26, '0' to 52, '+' to 62 and '/' to 63.
        decodeTable = new byte[255];
        encodeTable = new byte[64];
        for (int i = 0; i < 255; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (byte) ('A' + i);
        }

        int i = 0;
        int j = 26;
        for (; j <= 51; j++) {
            encodeTable[j] = (byte) ('a' + i);
            i++;
        }

        i = 0;
        for (j = 52; j <= 61; j++) {
            encodeTable[j] = (byte) ('0' + i);
            i++;
        }

        // Entries 62 and 63 are the ASCII codes of '+' and '/'.
        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }

    private Base64() {
    }

    public static byte[] encode(byte data[]) {
        // i is the input length in bits, k is the number of whole 3-byte groups and j is the
        // leftover bit count (0, 8 or 16); for example, 4 bytes give i=32, k=1, j=8, so the output
        // is 8 bytes.
        int i = data.length * 8;
        int j = i % 24;
        int k = i / 24;
        byte encoded[];
        if (j != 0) {
            encoded = new byte[(k + 1) * 4];
        } else {
            encoded = new byte[k * 4];
        }
        int l;
        for (l = 0; l < k; l++) {
            int src = l * 3;
            int dst = l * 4;
            byte b1 = data[src];
            byte b2 = data[src + 1];
            byte b3 = data[src + 2];
            byte b4 = (byte) (b2 & 0xf);
            byte b5 = (byte) (b1 & 3);
            // Java's >> sign-extends negative bytes, so the XOR clears the copied sign bits and
            // gives an unsigned shift; for example, 0x80 >> 2 is 0xE0, and XOR 0xC0 gives 0x20.
            byte b6 = (b1 & 0xffffff80) != 0 ? (byte) ((b1 >> 2) ^ 0xc0) : (byte) (b1 >> 2);
            byte b7 = (b2 & 0xffffff80) != 0 ? (byte) ((b2 >> 4) ^ 0xf0) : (byte) (b2 >> 4);
            byte b8 = (b3 & 0xffffff80) != 0 ? (byte) ((b3 >> 6) ^ 0xfc) : (byte) (b3 >> 6);
            // For "Man" (0x4D 0x61 0x6E): b6=19 gives 'T', 6|1<<4=22 gives 'W', 1|1<<2=5 gives 'F'
            // and 0x6E&0x3F=46 gives 'u', so the output is "TWFu".
            encoded[dst] = encodeTable[b6];
            encoded[dst + 1] = encodeTable[b7 | b5 << 4];
            encoded[dst + 2] = encodeTable[b8 | b4 << 2];
            encoded[dst + 3] = encodeTable[b3 & 0x3f];
        }

        int tailSrc = l * 3;
        int tailDst = l * 4;
        if (j == 8) {
            // With one leftover byte, its low 2 bits are shifted into the top of the second 6-bit
            // index, and two '=' (61) pad the group.
            byte b9 = data[tailSrc];
            byte low = (byte) (b9 & 3);
            byte high = (b9 & 0xffffff80) != 0 ? (byte) ((b9 >> 2) ^ 0xc0) : (byte) (b9 >> 2);
            encoded[tailDst] = encodeTable[high];
            encoded[tailDst + 1] = encodeTable[low << 4];
            encoded[tailDst + 2] = 61;
            encoded[tailDst + 3] = 61;
        } else if (j == 16) {
            // With two leftover bytes, three characters are emitted, the last from the low 4 bits
            // of the second byte, followed by a single '='.
            byte b10 = data[tailSrc];
            byte b11 = data[tailSrc + 1];
            byte b12 = (byte) (b11 & 0xf);
            byte b13 = (byte) (b10 & 3);
            byte b14 = (b10 & 0xffffff80) != 0 ? (byte) ((b10 >> 2) ^ 0xc0) : (byte) (b10 >> 2);
            byte b15 = (b11 & 0xffffff80) != 0 ? (byte) ((b11 >> 4) ^ 0xf0) : (byte) (b11 >> 4);
            encoded[tailDst] = encodeTable[b14];
            encoded[tailDst + 1] = encodeTable[b15 | b13 << 4];
            encoded[tailDst + 2] = encodeTable[b12 << 2];
            encoded[tailDst + 3] = 61;
        }
        return encoded;
    }  
}
