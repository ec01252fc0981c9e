package com.lanrerex.integration.config;

/**
 * Where an element of configuration.xml is stored: its key and its table (0 strings, 1 values).
 */
final class ConfigSlot
{
    final ConfigStore owner;
    final int key;
    final int table;

    ConfigSlot(final ConfigStore owner, final int key, final int table) {
        this.owner = owner;
        this.key = key;
        this.table = table;
    }
}
