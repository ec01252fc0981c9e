package com.lanrerex.sms2;

//! implemented by any client to receive SMS message
public interface MessageFilter {

    /**
     * @return a <code>MessageFilter</code> result code
     */
    public int handle(CmSms msg);
}
