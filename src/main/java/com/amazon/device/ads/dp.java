package com.amazon.device.ads;

/**
 * Pairs a value with the class it is stored as.
 */
final class dp {
    public Object b;
    public Class a;
    final Settings c;

    public dp(Settings settings, Class valueType, Object value) {
        this.c = settings;
        this.a = valueType;
        this.b = value;
    }
}
