/*
 * Send request PDU whose expiry code picks the session's send-confirmation branch.
 */
package com.lanrerex.mms;

public final class MmsSendRequest extends MmsContentPdu {

    public int expiry;
    public String to;
    public String from;
    public String subject;
    public String contentType;

}
