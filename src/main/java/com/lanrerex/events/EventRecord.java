package com.lanrerex.events;

/**
 * Payload of VttService.postEventRecord (event 3735563): one changed note as the MIMECHANGED
 * intent gives it.
 */
public final class EventRecord {
    public long index;
    public String context;
    public int code;
    public String stringArg;
    public int count;
    public int timestamp;
}
