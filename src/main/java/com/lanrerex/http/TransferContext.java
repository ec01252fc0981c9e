/*
 * Package-private client id, transaction id and temp file name tied to the owning RestService.
 */
package com.lanrerex.http;

public final class TransferContext
{
    int clientId;
    String txnId;
    String tempFileName;
    final RestService owner;
    
    protected TransferContext( RestService restservice )
    {
        owner = restservice;
    }
}
