package com.amazon.device.ads;

/**
 * Contributes the screen size fragment, e.g. (320, 480) gives screenSize: { width: 320, height:
 * 480 }.
 */
final class ScreenSizeProperty extends cr {
    private final int width;
    private final int height;

    private ScreenSizeProperty(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ScreenSizeProperty createWithSize(int width, int height) {
        return new ScreenSizeProperty(width, height);
    }

    @Override
    public final String a() {
        return "screenSize: { width: " + this.width + ", height: " + this.height + " }";
    }
}
