/*
 * Parses fields of a binary MMS PDU between the inherited pos and limit, using ByteReader's status
 * codes. Readers set status to 1 when data runs out, 2 for a value that is not understood but was
 * stepped past, and 3 for a value that cannot be skipped (pos jumps to limit). The caller is
 * expected to call skipField after each field; it logs the bytes between mark and pos, moves mark
 * forward and, for status 3, sets hasError. readAddressList and readValueList merge entries into
 * an MmsPartInfo array sorted by descending start, with its count held in an ObjectRef.
 */
package com.lanrerex.mms;

import com.lanrerex.auth.ByteReader;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.mms.content.MimeType;
import com.lanrerex.core.Clock;

public final class PduReader extends ByteReader {
    private final int mode;
    protected Clock pool;
    /**
     * Set by skipField on status 3; cleared by reset and setData.
     */
    protected boolean hasError;
    /**
     * Start of the field being read. logBytes, hasUnconsumed and remainingUnread all measure from
     * here.
     */
    protected int mark;

    public PduReader() {
        super();
        this.mode = 2;
        this.pool = null;
        this.hasError = false;
        this.mark = 0;
    }

    /**
     * Dumps the bytes from mark to pos as hex, 12 per line, capped at limit bytes, with "..." on
     * the last line when the dump is cut short. Each byte is printed with its top bit cleared (&
     * 0x7F). Output happens only for mode 1 (error) or 2 (warning), since mode 3 fails the mode <=
     * 2 test. For example, 30 bytes with limit 60 gives lines of 12, 12 and 6 bytes.
     */
    private void logBytes(int limit, final int mode) {
        DebugLog.assertCondition(this.pos <= this.limit);
        int pos = this.mark;
        int n3 = this.pos - this.mark;
        if (mode <= 2) {
            DebugLog.assertCondition(n3 != 0);
            final boolean b = n3 > limit;
            if (!b) {
                limit = n3;
            }
            int n5;
            for (int n4 = limit; n4 > 0; n4 -= n5) {
                final StringBuilder sb = new StringBuilder(64);
                if (n4 > 12) {
                    n5 = 12;
                }
                else {
                    n5 = n4;
                }
                for (int i = 0; i < n5; ++i, ++pos) {
                    sb.append(String.format("%02x ", (this.buffer[pos] & 0x7F)));
                }
                if (b && n4 - n5 == 0) {
                    sb.append("...");
                }
                switch (mode) {
                    case 1: {
                        DebugLog.logError(33, sb.toString(), new Object[0]);
                        continue;
                    }
                    case 2: {
                        DebugLog.logWarning(33, sb.toString());
                        continue;
                    }
                    case 3: {
                        DebugLog.logDebug(33, sb.toString());
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Inserts at index i into an array holding objectRef.value entries, returning a copy one
     * longer with entries i onward shifted right, and stores the new count. For example, count 2
     * and i 1 gives a 3-slot array: old [0] kept, old [1] moved to [2], the new part at [1], count
     * 3. An i beyond the new count is logged and the array returned unchanged.
     */
    private static MmsPartInfo[] insertSorted(final MmsPartInfo[] array, final ObjectRef objectRef, final MmsPartInfo mmsPartInfo, final int i) {
        final int intValue = (int)objectRef.value + 1;
        MmsPartInfo[] array2;
        if (i >= intValue) {
            DebugLog.logError(33, "CM+MMD inv index " + i + " " + intValue, new Object[0]);
            array2 = array;
        }
        else {
            if (array == null) {
                array2 = new MmsPartInfo[1];
            }
            else {
                array2 = new MmsPartInfo[intValue];
                System.arraycopy(array, 0, array2, 0, i);
            }
            if ((int)objectRef.value - i != 0) {
                System.arraycopy(array, i, array2, i + 1, (int)objectRef.value - i);
            }
            array2[i] = mmsPartInfo;
            objectRef.value = intValue;
        }
        return array2;
    }

    private String readPlmnAddress(final ObjectRef objectRef) {
        String s = null;
        final String text = this.readText();
        if (text != null) {
            final int index = text.indexOf("/TYPE=PLMN");
            if (index > 0) {
                s = text.substring(0, index);
            }
            else if (text.indexOf(64) > 0) {
                final int index2 = text.indexOf(60);
                final int index3 = text.indexOf(62);
                if (index2 >= 0 && index3 >= 0 && index2 <= index3) {
                    if (objectRef != null && index2 != 0) {
                        objectRef.value = text.substring(0, index2);
                    }
                    s = text.substring(index2 + 1, index3);
                }
            }
        }
        return s;
    }

    /**
     * i is the byte count of the whole field, and on success pos ends at start + i however many
     * bytes were parsed. Length-prefixed and bare token forms map token 131 to 524289, and the
     * length-prefixed form also maps token 168 to 524290. Other tokens give -1 with status 2. A
     * first byte from 32 to 127 is text resolved through MimeType.getMimeCode.
     */
    public final int readInteger(final int i) {
        DebugLog.assertCondition(i != 0);
        if (this.pos >= this.limit) {
            this.status = 1;
            return 0;
        }
        final int n = this.pos + i;
        int n2;
        if (this.peekUnsignedByte() <= 31) {
            final int varLength = this.readVarLength();
            // A zero length with status still 0 gives -1; if the length read itself failed, the
            // result is 0.
            if (varLength == 0) {
                if (this.status == 0) {
                    return -1;
                }
                return 0;
            }
            else if (varLength + this.pos > this.limit) {
                this.pos = this.limit;
                this.status = 1;
                return 0;
            }
            else {
                final int tokenCode = this.readTokenCode();
                switch (tokenCode) {
                    default: {
                        DebugLog.assertCondition(this.status != 1);
                        this.pos = n;
                        this.status = 2;
                        return -1;
                    }
                    case 131: {
                        this.pos = n;
                        return 524289;
                    }
                    case 168: {
                        this.pos = n;
                        return 524290;
                    }
                }
            }
        }
        else if (this.peekUnsignedByte() < 128) {
            final int stringEnd = this.findStringEnd();
            n2 = 0;
            if (stringEnd != 0) {
                // stringEnd includes the terminator, hence stringEnd - 1 bytes of text. With no
                // terminated string, 0 is returned and pos is not moved.
                n2 = MimeType.getMimeCode(new String(this.buffer, this.pos, stringEnd - 1));
                this.pos = n;
            }
            return n2;
        }
        else {
            final int tokenCode2 = this.readTokenCode();
            switch (tokenCode2) {
                default: {
                    DebugLog.assertCondition(this.status == 0);
                    this.pos = n;
                    this.status = 2;
                    return -1;
                }
                case 131: {
                    this.pos = n;
                    return 524289;
                }
            }
        }
    }

    /**
     * Expects a length-prefixed value that starts with token 128 followed by an address text. A
     * zero length is unrecoverable (status 3), and an overrun gives status 1. Any other token
     * skips varLength - 1 more bytes, because the token already used one, and sets status 2.
     */
    public final String readEncodedString(final ObjectRef objectRef) {
        final int varLength = this.readVarLength();
        if (varLength == 0) {
            if (this.status == 0) {
                this.pos = this.limit;
                this.status = 3;
            }
            return null;
        }
        if (this.pos + varLength > this.limit) {
            this.pos = this.limit;
            this.status = 1;
            return null;
        }
        if (this.readTokenCode() != 128) {
            DebugLog.assertCondition(this.status != 1);
            this.pos += varLength - 1;
            this.status = 2;
            return null;
        }
        return this.readPlmnAddress(objectRef);
    }

    /**
     * Appends the address to s with a comma: s "a" and address "b" give "a,b". A missing address
     * returns s unchanged.
     */
    public final String appendString(final String s) {
        final String plmnAddress = this.readPlmnAddress(null);
        String string;
        if (plmnAddress == null) {
            string = s;
        }
        else if (s == null) {
            string = plmnAddress;
        }
        else {
            string = new StringBuilder(s).append(",").append(plmnAddress).toString();
        }
        return string;
    }

    public final void reset() {
        this.pool = Clock.getInstance();
        this.hasError = false;
    }

    public final void setHasError(final boolean hasError) {
        this.hasError = hasError;
    }

    /**
     * A new buffer starts its first field at pos, so mark is reset to the same offset along with
     * the error flag.
     */
    public final void setData(final byte[] array, final int pos, final int n) {
        super.setData(array, n);
        this.pos = pos;
        this.mark = pos;
        this.hasError = false;
    }

    /**
     * Reads a length-prefixed pair of readInt key and text, then merges it by key into the
     * descending array. For example, with starts [5, 2], key 3 stops the scan at i = 1 and is
     * inserted, giving [5, 3, 2]. Key 2 instead matches at i = 1 and only replaces that entry's
     * name. New entries get end 0.
     */
    public final MmsPartInfo[] readAddressList(final MmsPartInfo[] array, final ObjectRef objectRef) {
        final ObjectRef objectRef2 = new ObjectRef(0);
        final int varLength = this.readVarLength();
        String s;
        if (varLength == 0) {
            if (this.status == 0) {
                this.pos = this.limit;
                this.status = 3;
            }
            s = null;
        }
        else if (varLength + this.pos > this.limit) {
            this.pos = this.limit;
            this.status = 1;
            s = null;
        }
        else {
            objectRef2.value = this.readInt();
            if (this.status != 0) {
                s = null;
            }
            else {
                s = this.readText();
            }
        }
        final int n = (int)objectRef2.value;
        MmsPartInfo[] array2;
        if (s != null) {
            int i;
            for (i = 0; i < (int)objectRef.value; ++i) {
                DebugLog.assertCondition(array != null);
                if (n >= array[i].start) {
                    break;
                }
            }
            if (i == (int)objectRef.value || n > array[i].start) {
                final MmsPartInfo mmsPartInfo = new MmsPartInfo();
                mmsPartInfo.start = n;
                mmsPartInfo.end = 0;
                mmsPartInfo.name = s;
                array2 = insertSorted(array, objectRef, mmsPartInfo, i);
            }
            else {
                array[i].name = s;
                array2 = array;
            }
        }
        else {
            array2 = array;
        }
        return array2;
    }

    /**
     * Returns 0 to 255; past limit it returns 0 with status 1 and pos unchanged.
     */
    public final int readByte() {
        int unsignedByte;
        if (this.pos >= this.limit) {
            this.status = 1;
            unsignedByte = 0;
        }
        else {
            unsignedByte = (this.buffer[this.pos++] & 0xFF);
        }
        return unsignedByte;
    }

    /**
     * Steps back one byte, to one the caller already consumed, and compares s.length() bytes
     * case-insensitively with s. A match advances past the whole terminated string; a mismatch
     * restores pos. With no terminated string, false is returned and pos stays one byte back.
     */
    public final boolean matchText(final String s) {
        boolean b = false;
        --this.pos;
        final int stringEnd = this.findStringEnd();
        if (stringEnd == 0) {
            return b;
        }
        if (!new String(this.buffer, this.pos, s.length()).equalsIgnoreCase(s)) {
            ++this.pos;
            return b;
        }
        this.pos += stringEnd;
        b = true;
        return b;
    }

    /**
     * objectRef is the requested length on entry and the length actually copied on exit, clipped
     * to what remains. For example, pos 90, limit 100 and a request of 25 give 10 bytes and
     * objectRef 10.
     */
    public final byte[] readBytes(final ObjectRef objectRef) {
        DebugLog.assertCondition(this.pos < this.limit);
        if ((int)objectRef.value + this.pos > this.limit) {
            objectRef.value = this.limit - this.pos;
        }
        final byte[] array = new byte[(int)objectRef.value];
        System.arraycopy(this.buffer, this.pos, array, 0, (int)objectRef.value);
        this.pos += (int)objectRef.value;
        return array;
    }

    /**
     * Same merge as readAddressList, but the value comes from readLong and is stored in end. A
     * value of 0 counts as absent, so nothing is inserted or updated.
     */
    public final MmsPartInfo[] readValueList(final MmsPartInfo[] array, final ObjectRef objectRef) {
        final ObjectRef objectRef2 = new ObjectRef(0);
        final int varLength = this.readVarLength();
        int int1;
        if (varLength == 0) {
            if (this.status == 0) {
                this.pos = this.limit;
                this.status = 3;
            }
            int1 = 0;
        }
        else if (varLength + this.pos > this.limit) {
            this.pos = this.limit;
            this.status = 1;
            int1 = 0;
        }
        else {
            objectRef2.value = this.readInt();
            if (this.status != 0) {
                int1 = 0;
            }
            else {
                int1 = this.readLong();
            }
        }
        final int n = (int)objectRef2.value;
        MmsPartInfo[] array2;
        if (int1 != 0) {
            int i;
            for (i = 0; i < (int)objectRef.value; ++i) {
                DebugLog.assertCondition(array != null);
                if (n >= array[i].start) {
                    break;
                }
            }
            if (i == (int)objectRef.value || n > array[i].start) {
                final MmsPartInfo mmsPartInfo = new MmsPartInfo();
                mmsPartInfo.start = n;
                mmsPartInfo.end = int1;
                mmsPartInfo.name = null;
                array2 = insertSorted(array, objectRef, mmsPartInfo, i);
            }
            else {
                array[i].end = int1;
                array2 = array;
            }
        }
        else {
            array2 = array;
        }
        return array2;
    }

    /**
     * A first byte of 31 or less starts a length-prefixed form that must begin with a token before
     * the string. A first byte with its top bit set, which is a bare token where text is expected,
     * is unrecoverable (status 3). Anything else is read as a plain string.
     */
    public final String readText() {
        if (this.pos >= this.limit) {
            this.status = 1;
            return null;
        }
        if (this.peekUnsignedByte() <= 31) {
            final int varLength = this.readVarLength();
            if (varLength == 0) {
                return null;
            }
            if (this.pos + varLength > this.limit) {
                this.pos = this.limit;
                this.status = 1;
                return null;
            }
            // readTokenCode has already set status 2 here; the rest of the value is skipped.
            if (this.readTokenCode() == 0) {
                DebugLog.assertCondition(this.status == 2);
                this.pos += varLength - 1;
                return null;
            }
        }
        else if ((this.buffer[this.pos] & 0x80) != 0x0) {
            this.pos = this.limit;
            this.status = 3;
            return null;
        }
        return this.readString();
    }

    /**
     * Only bytes 128 to 255 count as tokens. Any other byte is still consumed, but 0 is returned
     * with status 2.
     */
    public final int readTokenCode() {
        int n;
        if (this.pos >= this.limit) {
            this.status = 1;
            n = 0;
        }
        else {
            final int n2 = this.buffer[this.pos++] & 0xFF;
            if ((n2 & 0x80) != 0x0) {
                n = n2;
            }
            else {
                this.status = 2;
                n = 0;
            }
        }
        return n;
    }

    public final int readUint() {
        return this.readLong();
    }

    /**
     * A part data length of zero is treated as unrecoverable, ending the parse with status 3.
     */
    public final int readPartDataLength() {
        final int intValue = this.readUintVar();
        if (intValue == 0 && this.status == 0) {
            DebugLog.logError(33, "CM+MMD 0 mp d-len", new Object[0]);
            this.pos = this.limit;
            this.status = 3;
        }
        return intValue;
    }

    public final int readPartHeaderLength() {
        final int intValue = this.readUintVar();
        if (intValue == 0 && this.status == 0) {
            DebugLog.logError(33, "CM+MMD 0 mp h-len", new Object[0]);
            this.pos = this.limit;
            this.status = 3;
        }
        return intValue;
    }

    /**
     * Returns -1 whenever status is non-zero after the read, so a 0 result always means a real
     * zero length.
     */
    public final int readMaybeLength() {
        final int intValue = this.readUintVar();
        int n;
        if (this.status != 0) {
            n = -1;
        }
        else {
            n = intValue;
        }
        return n;
    }

    /**
     * A token byte is returned as its value, 128 to 255. A text value is skipped and reported as
     * 128, so it is indistinguishable from token 128.
     */
    public final int readUintOrNull() {
        int n = 0;
        if (this.pos >= this.limit) {
            this.status = 1;
            n = 0;
        }
        else if ((this.peekUnsignedByte() & 0x80) != 0x0) {
            n = (this.buffer[this.pos++] & 0xFF);
        }
        else {
            this.skipString();
            if (this.status == 0) {
                n = 128;
            }
        }
        return n;
    }

    /**
     * Token 128 means an absolute value. Token 129 means a value relative to Clock.now(): relative
     * 3600 with now N gives N + 3600, truncated to int. The relative form gives 0 when its read
     * failed.
     */
    public final int readDateValue() {
        int n = 0;
        final int varLength = this.readVarLength();
        int long1;
        if (varLength == 0) {
            if (this.status == 0) {
                this.pos = this.limit;
                this.status = 3;
                long1 = n;
            }
            else {
                long1 = n;
            }
        }
        else {
            if (this.pos + varLength > this.limit) {
                this.pos = this.limit;
                this.status = 1;
                long1 = n;
            }
            else {
                switch (this.readTokenCode()) {
                    default: {
                        DebugLog.assertCondition(this.status != 1);
                        this.pos += varLength - 1;
                        this.status = 2;
                        long1 = n;
                        break;
                    }
                    case 128: {
                        n = this.readLong();
                        long1 = n;
                        break;
                    }
                    case 129: {
                        long1 = this.readLong();
                        if (this.status == 0) {
                            n = (int)(long1 + Clock.now());
                        }
                        long1 = n;
                        break;
                    }
                }
            }
        }
        return long1;
    }

    /**
     * Moves mark along with pos, so no bytes are left pending for skipField and remainingUnread
     * gives 0. status is left unchanged.
     */
    public final void skipAll() {
        this.pos = this.limit;
        this.mark = this.limit;
    }

    /**
     * Status 3 makes the next skipField log the field as unskippable and set hasError.
     */
    public final void abort() {
        this.pos = this.limit;
        this.status = 3;
    }

    public final boolean hasMore() {
        return this.pos < this.limit;
    }

    public final void skipInt() {
        this.skipString();
    }

    public final void skipLongInt() {
        this.skipString();
    }

    public final void skipValue() {
        this.skipAttribute();
    }

    public final boolean hasUnconsumed() {
        return this.mark < this.pos;
    }

    /**
     * Counts from mark, not pos, so bytes of the field still being read are included.
     */
    public final int remainingUnread() {
        int limit;
        if (this.mark >= this.limit) {
            limit = 0;
        }
        else {
            limit = this.limit - this.mark;
        }
        return limit;
    }

    /**
     * Status 0 closes the field normally. Status 2 is logged and reset to 0, so parsing continues
     * with the next field. Status 1 keeps both status and mark. Status 3 moves mark to limit and
     * latches hasError.
     */
    public final void skipField() {
        switch (this.status) {
            case 0: {
                this.logBytes(12, 3);
                this.mark = this.pos;
                break;
            }
            case 1: {
                DebugLog.assertCondition(this.pos >= this.limit);
                DebugLog.logWarning(33, "CM+MMD unfinished field:");
                this.logBytes(60, 2);
                break;
            }
            case 2: {
                DebugLog.logWarning(33, "CM+MMD sk field:");
                this.logBytes(60, 2);
                this.mark = this.pos;
                this.status = 0;
                break;
            }
            case 3: {
                DebugLog.assertCondition(this.pos >= this.limit);
                DebugLog.logError(33, "CM+MMD unskippable error:", new Object[0]);
                this.logBytes(60, 1);
                this.mark = this.limit;
                this.hasError = true;
                break;
            }
            default: {
                DebugLog.assertCondition(false);
                break;
            }
        }
    }

    public final boolean hasError() {
        return this.hasError;
    }
}
