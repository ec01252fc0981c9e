/*
 * Retrieve confirmation PDU whose recipient, location, status and size the session saves as a
 * notification.
 */
package com.lanrerex.mms;

public final class MmsRetrieveConf extends MmsPdu {

    public String contentLocation;
    public int status;
    public boolean isRead;
    public int size;
    public String sender;
    public String recipient;

}
