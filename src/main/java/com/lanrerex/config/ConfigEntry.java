package com.lanrerex.config;

/**
 * One change of a configuration document: 's' a string, 'v' a value, 'd' raw data.
 */
public final class ConfigEntry
{
    public char type;
    public int modifiedSection;
    public int modifiedIdx;
    public String data;
    public int value;

    ConfigEntry(final char type, final int modifiedSection, final int modifiedIdx, final String data, final int value)
    {
        this.type = type;
        this.modifiedSection = modifiedSection;
        this.modifiedIdx = modifiedIdx;
        this.data = data;
        this.value = value;
    }
}
