/*
 * PDU base adding recipient and message type, extended by MmsSendRequest.
 */
package com.lanrerex.mms;

public class MmsContentPdu extends MmsPdu {

    public String recipient;
    public int messageType;

}
