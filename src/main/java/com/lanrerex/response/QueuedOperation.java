package com.lanrerex.response;

import com.lanrerex.vtt.VttRestClient;

/**
 * Entry of the OperationQueue: the type of a queued client operation.
 */
public final class QueuedOperation
{
    final VttRestClient owner;
    /**
     * Operation code that selects the request built in VttRestClient.executeOperation.
     */
    public int type;

    protected QueuedOperation( VttRestClient _owner )
    {
        owner = _owner;
    }


}
