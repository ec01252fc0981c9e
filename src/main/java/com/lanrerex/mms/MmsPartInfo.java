/*
 * Plain holder pairing a name with start and end positions.
 */
package com.lanrerex.mms;

public final class MmsPartInfo {

    public int start;
    public int end;
    public String name;

}
