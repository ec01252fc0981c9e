/*
 * Package-private state for one request (ids, URL, body, response, listener, output file and
 * received-byte count), bound for life to the RestService that created it.
 */
package com.lanrerex.http;

import com.lanrerex.integration.FileHolder;
import com.lanrerex.netmgr.CommandId;

/**
 * Represents a single request entry.
 */
public final class RequestEntry
{
    int clientId;
    int type;
    int op;
    byte body[];
    ResponseData data;
    String txnId;
    String url;
    String tempFileName;
    CommandId listener;
    FileHolder outputFile;
    int bytesReceived;
    final RestService owner;
    
    protected RequestEntry( RestService restService1 )
    {
        owner = restService1;
    }
}
