/*
 * Plain package-visible holder for one record's name, path, size, flags, status, duration and
 * type.
 */
package com.lanrerex.app.vnotes;

public final class VnoteRecord {
    String name;
    String path;
    int size;
    int flags;
    int status;
    int duration;
    int type;

    public VnoteRecord() {
    }
}
