package com.lanrerex.mms;

import com.lanrerex.netmgr.CommandId;

/**
 * PendingRequest is an internal class for storing the information about requests 
 * that have been queued.
 */
public final class PendingRequest {
    
    // byte data being queued
    byte[] data;

    // the current data length
    int dataLength;

    // the current data offset
    int dataOffset;

    // entry name
    String name;

    // fallback name
    String fallbackName;

    // array of chunks
    MmsLogEntry[] chunks;

    // count of chunks
    int chunkCount;

    // kind of entry
    int kind;

    // tag value
    int tag;

    // handler of the entry
    CommandId handler;

    // pointer to the parent MmsService object
    final MmsService session;

    /**
     * Instantiates a PendingRequest object.
     * 
     * @param session the parent mms session
     */
    protected PendingRequest (MmsService session) {
        // Fields stay at their defaults until RequestQueue fills them in.
        this.session = session;
    }
}
