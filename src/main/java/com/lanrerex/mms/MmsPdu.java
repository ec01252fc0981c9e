/*
 * Empty abstract base extended by PDU holders such as MmsSendRequest and MmsRetrieveConf.
 */
package com.lanrerex.mms;

public abstract class MmsPdu {

    public MmsPdu() {
        super();
    }

}
