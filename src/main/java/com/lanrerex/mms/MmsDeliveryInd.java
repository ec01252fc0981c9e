/*
 * Plain holder of a delivery indication's id, URI, status, expiry and size.
 */
package com.lanrerex.mms;

public final class MmsDeliveryInd extends MmsPdu {

    public String contentId;
    public String uri;
    public int status;
    public int expiry;
    public int size;

}
