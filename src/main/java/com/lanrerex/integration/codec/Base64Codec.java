package com.lanrerex.integration.codec;

/**
 * Base64 encoding under the name the HTTP requests use.
 */
public final class Base64Codec {
    public static byte[] encode(byte data[]) {
        return Base64.encode(data);
    }
}
