package com.lanrerex.mms;

/**
 * Forward request (m-forward-req) as MmsService.forwardRequest encodes it; recipients holds the
 * content location of the message being forwarded.
 */
public final class MmsForwardRequest extends MmsPdu {

    public String transactionId;
    public int date;
    public int dateCreated;
    public int flags;
    public String from;
    public String fromName;
    public String subject;
    public String to;
    public String cc;
    public int deliveryTime;
    public int expiry;
    public int messageClass;
    public int deliveryReport;
    public int readReport;
    public int priority;
    public String recipients;

}
