package com.lanrerex.mms;

/**
 * Retrieved message (m-retrieve-conf), filled field by field by MmsService.receiveData. The
 * header codes are those that receiveData reads each field from; parts hold the files the
 * message parts were written to, with offset as the content type code and length as the size.
 */
public final class IncomingMessage extends MmsContentPdu {

    public String messageId;
    public String transactionId;
    public int date;
    public int createdDate;
    public int flags;
    public String fromType;
    public String fromName;
    public int fromAddressKind;
    public MmsPartInfo[] addresses;
    public String subject;
    public String distribution;
    public int contentClass;
    public int reportAllowed;
    public int deliveryReport;
    public int readReport;
    public int priority;
    public int expiry;
    public int status;
    public String retrieveText;
    public String inReplyTo;
    public int replyCharging;
    public String replyChargingId;
    public int contentType;
    public String vttId;
    public int partCount;
    public MmsLogEntry[] parts;

}
