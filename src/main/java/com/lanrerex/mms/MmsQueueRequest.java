/*
 * Queue request PDU; the session fills a zero timestamp before passing its values to both
 * handlers.
 */
package com.lanrerex.mms;

public final class MmsQueueRequest extends MmsPdu {

    public String uri;
    public int retries;
    public int id;
    public int timestamp;
    public int priority;

}
