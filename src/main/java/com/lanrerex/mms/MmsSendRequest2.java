package com.lanrerex.mms;

/**
 * Send request (m-send-req) as MmsService.postRequest encodes it. parts name the files whose
 * contents follow the headers; addresses carry the reply reference the session keeps with it.
 */
public final class MmsSendRequest2 extends MmsPdu {

    public String transactionId;
    public int date;
    public int dateCreated;
    public int flags;
    public String from;
    public String fromName;
    public String fromAddress;
    public String fromType;
    public String subject;
    public String to;
    public String cc;
    public String bcc;
    public int contentClass;
    public int expiry;
    public int deliveryTime;
    public int messageClass;
    public int senderVisibility;
    public int deliveryReport;
    public int readReport;
    public int priority;
    public int replyChargingDeadline;
    public int replyChargingSize;
    public String replyChargingId;
    public String inReplyTo;
    public int mode;
    public int addressCount;
    public MmsPartInfo[] addresses;
    public int partCount;
    public MmsLogEntry[] parts;

}
