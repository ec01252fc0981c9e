/*
 * Abstract base for REST clients. Construction wires in the shared ConfigHost and RestService plus
 * a RetryController, and subclasses receive events through the two abstract callbacks.
 */
package com.lanrerex.http;

import com.lanrerex.integration.config.ConfigHost;
import java.util.Vector;

public abstract class RestClient
{
    protected ConfigHost networkHelper = null;
    protected RestService restService = null;
    protected static StateTracker sharedState = null;
    protected RetryController retryController = null;
    protected MessageFactory requestFactory;
    public Vector pendingEvents = null;
    
    public RestClient()
    {
        networkHelper = ConfigHost.getInstance();
        // networkHelper must already be set here, because the RetryController's RetrySchemeFactory
        // reads its retry tables from owner.networkHelper.
        retryController = new RetryController(this);
        restService = RestService.getInstance();
    }
    
    protected void reinit()
    {
        networkHelper = ConfigHost.getInstance();
        restService = RestService.getInstance();
    }
    
    public abstract void onTransferEvent(int eventcode, int status, String responseText, int flags);
    
    public abstract void onStatus(int status);
}
