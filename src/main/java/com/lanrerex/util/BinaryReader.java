package com.lanrerex.util;

import com.lanrerex.integration.logging.Logger;

/**
 * Reads packed values from data up to limit. Each read moves position forward and sets state.
 * After state 1 or 3, position usually sits at limit, so later reads also fail instead of reading
 * stray bytes.
 */
public class BinaryReader
{
    //! current byte array that is parsed
    protected byte[] data = null;
    //! end of the valid data in the data array
    protected int limit = 0;
    //! offset into data
    protected int position = 0;

    //! current state of the reader: 0 ok, 1 incomplete data, 2 value skipped, 3 bad data
    protected int state = 0;

    public BinaryReader ()
    {
    }

    // values are packed as
    //  1.) varints  - a length or number
    //  2.) nulltext - text terminated by a 0 byte
    //  3.) constant - a single byte with the high bit set

    public final String readText() {
        // n counts the text plus its 0 terminator. If no terminator comes before limit, n is 0 and
        // state is 1.
        int n = findTextLength();
        String text = null;
        if (state == 0 && n != 0) {
            // a leading 0x7f byte is not part of the text
            if (data[position] == 0x7f) {
                // n shrinks along with position, so the terminator is still counted.
                ++position;
                --n;
            }

            try {
                // n - 1 leaves out the 0 terminator. For example, "ab" then 0 gives n 3, a 2-char
                // string, and position moves by 3.
                text = new String(this.data, this.position, n - 1, "ISO-8859-1");
            } catch (Exception e) {
                Logger.logDebug(2, "GetText() Cannot convert String to ISO-8859-1! using def encoding:" + e);
                text = new String(this.data, this.position, n - 1);
            }
            this.position += n;
        }

        return text;
    }

    protected final void skipText() {
        // State is set first so that a missing terminator can overwrite it with 1.
        this.state = 2;
        int n = findTextLength();
        if (n != 0) {
            this.position += n;
        }
    }

    //-----------------------------------------------------------------
    protected boolean setData(byte[] data, int size) {
        boolean ok = false;
        try {
            // limit is clamped to the array length, so no read goes past the end of data.
            this.limit = size;
            if (data.length < size) {
                this.limit = data.length;
            }

            this.data = data;
            this.position = 0;
            this.state = 0;
            ok = true;
        } catch (Exception e) {
        }

        return ok;
    }

    //-----------------------------------------------------------------
    protected final void skipValue() {
        if (this.position >= this.limit) {
            Logger.logError(2, "no val", new Object[0]);
            this.state = 1;
        } else {
            this.state = 2;

            if (this.data[this.position] <= 31) {
                // readVlen consumes the length header and returns the body size, so this skips the
                // whole body.
                this.position += readVlen();
                if (this.position > this.limit) {
                    Logger.logError(2, "inc val", new Object[0]);
                    this.state = 1;
                }
            } else if (this.data[this.position] < 128) {
                skipText();
            } else {
                ++this.position;
            }
        }
    }

    /**
     * Scans for the 0 byte but leaves position unchanged on success. On failure it moves position
     * to limit, sets state 1 and returns 0.
     */
    protected final int findTextLength() {
        int n = this.position;
        while ( n < this.limit && this.data[n] != 0) {
            ++n;
        }

        if (n >= this.limit) {
            Logger.logError(2, "inc text", new Object[0]);
            this.position = this.limit;
            this.state = 1;
            n = 0;
        } else {
            // For example, position 5 with the 0 byte at 7 gives 3.
            n = n - this.position + 1;
        }

        return n;
    }

    /**
     * A byte below 31 is the length itself, 31 means a uintv follows, and anything higher is bad
     * data (state 3).
     */
    protected final int readVlen() {
        int value = 0;
        if (this.position >= this.limit) {
            Logger.logError(2, "no vlen", new Object[0]);
            this.state = 1;
        } else if (this.peekByte() < 31) {
            value = this.data[this.position++];
        } else if (this.data[this.position] == 31) {
            ++this.position;
            value = readUintv();
        } else {
            Logger.logError(2, "bad vlen", new Object[0]);
            this.position = this.limit;
            this.state = 3;
        }

        return value;
    }

    //-----------------------------------------------------------------

    protected final int peekByte() {
        // Masked to 0..255 because Java bytes are signed. The caller must make sure position <
        // limit.
        return this.data[this.position] & 255;
    }

    protected final byte readByteValue() {
        byte value = 0;
        if (this.position >= this.limit) {
            this.state = 1;
        } else {
            byte b = this.data[this.position++];
            // Constants must have the high bit set, so the returned byte is negative as a Java
            // byte.
            if ((b & 128) != 0) {
                value = b;
            } else {
                Logger.logError(2, "bad byte val %x", new Object[]{Byte.valueOf(b)});
                this.position = this.limit;
                this.state = 3;
            }
        }

        return value;
    }

    //-----------------------------------------------------------------

    protected final int readInt() {
        int value = 0;
        if (this.position >= this.limit) {
            Logger.logError(2, "no int", new Object[0]);
            this.state = 1;
        } else if (this.peekByte() < 31) {
            value = this.readLong();
        } else if ((this.data[this.position] & 128) != 0) {
            value = this.data[this.position++] & 127;
        } else {
            Logger.logError(2, "bad int", new Object[0]);
            this.position = this.limit;
            this.state = 3;
        }

        return value;
    }

    protected final int readLong() {
        int value = 0;
        if (this.position >= this.limit) {
            Logger.logError(2, "no long", new Object[0]);
            this.state = 1;
        } else {
            int n = this.data[this.position++] & 255;
            // n is the byte count, 1 to 30. Both 0 and 31 or more count as bad data.
            if (n < 31 && n != 0) {
                if (this.position + n > this.limit) {
                    Logger.logError(2, "inc long", new Object[0]);
                    this.position = this.limit;
                    this.state = 1;
                } else if (n > 4) {
                    Logger.logError(2, "%x-byte long", new Object[]{Integer.valueOf(n)});
                    this.position += n;
                    this.state = 2;
                } else {
                    long acc = 0L;

                    while (n > 0) {
                        // Big-endian: the bytes 01 02 give 258.
                        acc = acc << 8 | (long)(this.data[this.position++] & 255);
                        --n;
                    }

                    // A 4-byte value with its top bit set becomes a negative int.
                    value = (int)acc;
                }
            } else {
                Logger.logError(2, "bad long", new Object[0]);
                this.position = this.limit;
                this.state = 3;
            }
        }

        return value;
    }

    /**
     * 7 bits per byte, most significant group first, high bit meaning more follows. At most 4
     * continuation bytes may come before the final one. A leading 0x80 would only add a zero group
     * and is rejected.
     */
    protected final int readUintv() {
        int value = 0;
        if (this.position >= this.limit) {
            Logger.logError(2, "no uintv", new Object[0]);
            this.state = 1;
        } else {
            if (this.peekByte() != 128) {
                long acc = 0L;
                int n = 0;

                while((this.data[this.position] & 128) != 0) {
                    if (n == 4) {
                        Logger.logError(2, "bad uintv", new Object[0]);
                        this.position = this.limit;
                        this.state = 3;
                        return value;
                    }

                    // For example, 0x81 then 0x00 gives 1 << 7 = 128, and the final 0 leaves it at
                    // 128.
                    acc = (acc | (long)(this.data[this.position++] & 127)) << 7;
                    if (this.position >= this.limit) {
                        Logger.logError(2, "inc uintv", new Object[0]);
                        this.state = 1;
                        return value;
                    }

                    ++n;
                }

                return (int)(acc | (long)(this.data[this.position++] & 255));
            }

            Logger.logError(2, "uintv 0x80", new Object[0]);
            this.position = this.limit;
            this.state = 3;
        }

        return value;
    }
}
