package com.lanrerex.config;

/**
 * A configuration request: its type (the message's application id, e.g. "CFG") and its payload.
 */
public final class ConfigRequest
{
    private final String type;
    private final String payload;

    public ConfigRequest(final String type, final String payload)
    {
        this.type = type;
        this.payload = payload;
    }

    public final String getType()
    {
        return type;
    }

    public final String getPayload()
    {
        return payload;
    }
}
