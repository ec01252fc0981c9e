package com.lanrerex.config;

/**
 * A service that takes configuration requests, such as a "CFG" message.
 */
public interface ConfigService
{
    /**
     * @param request the request to apply.
     * @return 1 if the request was processed, 0 if it was not meant for this service.
     */
    public int applyRequest(ConfigRequest request);
}
