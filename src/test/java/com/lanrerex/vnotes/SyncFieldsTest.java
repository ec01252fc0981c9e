package com.lanrerex.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The DM edit payload (part 65538): what SyncHandler.sendEdit encodes is what processRequest
 * merges into the note.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFieldsTest {

    private static byte[] edit(int readTime, int[] len) {
        return new Encoder().encode(readTime, len);
    }

    @Test
    public void readTimestampEditRoundTripsAndKeepsTheEarliest() {
        int[] len = new int[1];
        byte[] buf = edit(1700000000, len);
        assertEquals(buf.length, len[0]);
        assertEquals((byte) 0x81, buf[0]);

        VnoteRecord2 note = new VnoteRecord2();
        assertTrue(new FieldParser().parse(buf, len[0], 3, note));
        assertEquals(1700000000L, note.getTimestamps()[3]);
        assertEquals(1L << 1, note.getFlags() & (1L << 1));

        // A later read time does not replace an earlier one; an earlier one does.
        buf = edit(1700000500, len);
        assertTrue(new FieldParser().parse(buf, len[0], 3, note));
        assertEquals(1700000000L, note.getTimestamps()[3]);
        buf = edit(1600000000, len);
        assertTrue(new FieldParser().parse(buf, len[0], 3, note));
        assertEquals(1600000000L, note.getTimestamps()[3]);
    }

    @Test
    public void malformedOrUnflaggedEditsAreRejected() {
        VnoteRecord2 note = new VnoteRecord2();
        assertFalse(new FieldParser().parse(new byte[] {0x10, 1, 5}, 3, 3, note));
        assertFalse(new FieldParser().parse(null, 0, 3, note));

        // ts-recv is taken only for folder 2; elsewhere it is skipped and the edit counts as empty.
        byte[] recv = {(byte) 0x80, 1, 42};
        assertFalse(new FieldParser().parse(recv, recv.length, 3, note));
        assertEquals(0L, note.getTimestamps()[2]);
        assertEquals(0L, note.getFlags());
        assertTrue(new FieldParser().parse(recv, recv.length, 2, note));
        assertEquals(42L, note.getTimestamps()[2]);
        assertEquals(1L, note.getFlags() & 1L);
    }
}
