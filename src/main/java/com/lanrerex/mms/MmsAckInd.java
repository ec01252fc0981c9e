/*
 * Acknowledgement PDU holding one ack id; the session forwards it under event 4.
 */
package com.lanrerex.mms;

public final class MmsAckInd extends MmsPdu {

    public String ackId;

}
