/*
 * Carries one message between DmService and handlers: address, priority, data bytes and length.
 */
package com.lanrerex.dm;

public final class Payload {
    public int priority;
    public byte[] data;
    public int length;
    public String address;
}
