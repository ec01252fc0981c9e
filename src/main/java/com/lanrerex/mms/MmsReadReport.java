/*
 * Read report PDU holding one report id, forwarded under event 5.
 */
package com.lanrerex.mms;

public final class MmsReadReport extends MmsPdu {

    public String reportId;

}
