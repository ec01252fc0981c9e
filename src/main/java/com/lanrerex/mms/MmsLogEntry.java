/*
 * Plain holder pairing a name with an offset and a length.
 */
package com.lanrerex.mms;

public final class MmsLogEntry {

    public String name;
    public int offset;
    public int length;

}
