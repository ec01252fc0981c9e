package com.amazon.device.ads;

/**
 * Pairs a value with the class it is stored as.
 */
final class SettingValue {
    public Object value;
    public Class valueType;
    final Settings settings;

    public SettingValue(Settings settings, Class valueType, Object value) {
        this.settings = settings;
        this.valueType = valueType;
        this.value = value;
    }
}
