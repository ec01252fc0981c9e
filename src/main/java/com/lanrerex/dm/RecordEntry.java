/*
 * Metadata for one queued record; the upper four bits of options become the handler's flag byte,
 * and address starts as sixteen NUL characters.
 */
package com.lanrerex.dm;

public final class RecordEntry {
    public byte options;
    public byte tag;
    public short recordId;
    public short length;
    public int sequence;
    public int priority;
    public int state;
    public int slot;
    public String address;
    final RecordQueue owner;

    public RecordEntry(RecordQueue queue) {
        this.owner = queue;
        this.address = new String(new char[16]);
    }
}
