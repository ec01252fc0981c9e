package com.lanrerex.runtime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Ids written as text are read back to the same value, in hex and decimal.
 */
public class IdFormatterTest {
    @Test
    public void idsRoundTripInHexAndDecimal() {
        int[] ids = {0, 1, 255, 0x7FFFFFFF, -1, 0x80000000};
        for (int id : ids) {
            assertEquals(id, IdFormatter.parseHex(IdFormatter.toHex(id)));
            assertEquals(id, IdFormatter.parseInt(IdFormatter.format(id & 0xFFFFFFFFL, false)));
            assertEquals(id & 0xFFFFFFFFL, IdFormatter.parseLong(IdFormatter.formatId(id & 0xFFFFFFFFL, true), true));
        }
        assertEquals("FFFFFFFF", IdFormatter.toHex(-1));
        assertEquals("0", IdFormatter.formatNumber(0L, false));
    }

    @Test
    public void parsingStopsAtTheFirstForeignCharacter() {
        assertEquals(12, IdFormatter.parseInt("12ab"));
        assertEquals(0x1a, IdFormatter.parseHex("1aZ7"));
        assertEquals(0xab, IdFormatter.parseHex("ab\u0000cd"));
        assertEquals(0, IdFormatter.parseInt("-5"));
        assertEquals(0, IdFormatter.parseInt(""));
    }
}
