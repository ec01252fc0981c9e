package com.lanrerex.config;

import java.util.Vector;

/**
 * Holds the registered config services.
 */
public final class ConfigRegistry
{
    private static ConfigRegistry instance = null;

    private final Vector services = new Vector();

    public static ConfigRegistry getInstance()
    {
        if (instance == null) {
            instance = new ConfigRegistry();
        }
        return instance;
    }

    public final void register(final ConfigService service)
    {
        if (!services.contains(service)) {
            services.addElement(service);
        }
    }
}
