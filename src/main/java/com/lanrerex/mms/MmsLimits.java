/*
 * Holds one mutable static buffer size limit, 128 by default.
 */
package com.lanrerex.mms;

public final class MmsLimits {
    public static int maxBufferSize = 128;
}
