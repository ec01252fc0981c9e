package com.lanrerex.integration.settings;

import com.lanrerex.integration.config.ConfigHost;

/**
 * The config calls of the HTTP requests, answered by the one config store (ConfigHost over
 * ConfigStore's tables): strings in table 0, ints in table 1.
 */
public final class Settings
{
    private static Settings instance = null;

    public static Settings getInstance()
    {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /** @return the phone number sent in the AND-MDN header. */
    public static String getAndMdn()
    {
        return ConfigHost.getPhoneNumber();
    }

    public final int getInt(final int id, final int index, final int defval)
    {
        return ConfigHost.getInstance().readInt(id, index, defval);
    }

    public final boolean setInt(final int id, final int value)
    {
        return ConfigHost.getInstance().setInt(id, value);
    }

    /** Removes the int stored under id. */
    public final void remove(final int id)
    {
        ConfigHost.getInstance().clear(id);
    }

    /** Removes the string stored under id. */
    public final void reset(final int id)
    {
        ConfigHost.getInstance().remove(id);
    }

    public final String getString(final int id, final int index, final String defval)
    {
        return ConfigHost.getInstance().readValue(id, index, defval);
    }

    public final boolean setString(final int id, final int index, final String value, final boolean notify)
    {
        return ConfigHost.getInstance().storeValue(id, index, value, notify);
    }
}
