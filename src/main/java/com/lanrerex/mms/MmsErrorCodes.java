package com.lanrerex.mms;

/**
 * X-Mms-Status values a session acknowledges a notification with (m-notifyresp-ind).
 */
public final class MmsErrorCodes {
    /** Sent for a notification dropped before its message was fetched (status Expired, 0x80). */
    public static final int messageTooBig = 128;
}
