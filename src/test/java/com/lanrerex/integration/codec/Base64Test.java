package com.lanrerex.integration.codec;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class Base64Test {

    private static String encode(byte[] data) {
        return new String(Base64.encode(data), StandardCharsets.US_ASCII);
    }

    @Test
    public void encodesWithPaddingAndHighBytes() {
        assertEquals("", encode(new byte[0]));
        assertEquals("Zg==", encode("f".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("Zm8=", encode("fo".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("Zm9vYmFy", encode("foobar".getBytes(StandardCharsets.US_ASCII)));
        byte[] high = {(byte) 0xff, (byte) 0x80, 0x7f, (byte) 0xfe, 0x01};
        assertEquals(java.util.Base64.getEncoder().encodeToString(high), encode(high));
    }
}
