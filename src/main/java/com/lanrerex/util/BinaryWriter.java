/*
 * Encodes values into a byte array at a running offset or, with countOnly set, only adds up the
 * bytes each write would take, so that a buffer can be sized before writing. Numbers are written
 * as a length byte followed by their big-endian bytes. Text is written as ISO-8859-1 bytes, and an
 * empty value as a single marker byte. Every write advances offset, so values land in call order,
 * and the buffer must have room for all of them.
 */
package com.lanrerex.util;

import com.lanrerex.integration.logging.Logger;

import java.io.UnsupportedEncodingException;

public class BinaryWriter {

    //! Binary buffer to write into
    protected byte[] buffer = null;

    //! Total size needed.
    protected int size = 0;

    //! Flag to indicate if writer function should only count encoded size
    protected boolean countOnly = false;

    //! current write position
    protected int offset = 0;

    // ______________________________________________________________________

    protected final void writeLong (long value)
    {
        // n counts the significant bytes and is at least one. For example, 0x1234 gives n = 2 and
        // writes 02 12 34, and zero writes 01 00. Any negative value uses all eight bytes because
        // the shift is unsigned.
        int n = 1;

        for(long tmp = value >>> 8; tmp != 0; tmp >>>= 8) {
            ++n ;
        }

        if (this.countOnly) {
            this.size += 1 + n;
        } else {
            this.buffer[this.offset++] = (byte) n;

            while( n > 0) {
                this.buffer[this.offset++] = (byte)(value >>> ((--n) << 3));
            }
        }
    }

    protected final void writeEmpty () {
        if (this.countOnly) {
            this.size++;
        } else {
            this.buffer[this.offset++] = (byte) 0x81;
        }
    }

    protected final void writeText (String str) {
        int size = str.length();
        if(this.countOnly) {
            this.size += size + 1;      /* the text and its trailing NULL */
        }
        else {
            byte[] data = null;

            try {
                data = str.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException uee) {
                Logger.logError(6, "Error while encoding ISO-8859-1 format", new Object[0]);
                data = str.getBytes();
            }

            System.arraycopy(data, 0, this.buffer, this.offset, size);
            this.offset += size;
            this.buffer[this.offset++] = 0;
        }
    }

    protected final void writeFixedText (String str, int size) {
        if(this.countOnly) {
            this.size += size;
        } else {
            byte[] data = null;
            try {
                data = str.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException uee) {
                Logger.logError(6, "Error while encoding ISO-8859-1 format", new Object[0]);
                data = str.getBytes();
            }
            Logger.assertTrue(data.length >= size);
            System.arraycopy(data, 0, this.buffer, this.offset, size);
            this.offset += size;
        }
    }
}
