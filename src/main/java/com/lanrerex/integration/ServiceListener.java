package com.lanrerex.integration;

/**
 * ServiceListener interface is used by callback receivers of services.
 */

public interface ServiceListener 
{
    
    /**
     * Called when service has been started.
     * 
     * @param serviceId integer identifier of service.
     */
    public void onStarted(int serviceId);
    
    /**
     * Called when service has been stopped.
     * 
     * @param serviceId integer identifier of service.
     */
    public void onStopped(int serviceId);
    
}
