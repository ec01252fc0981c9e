package com.amazon.device.ads;

/**
 * Contributes the screen size fragment, e.g. (320, 480) gives screenSize: { width: 320, height:
 * 480 }.
 */
final class cu extends cr {
    private final int a;
    private final int b;

    private cu(int width, int height) {
        this.a = width;
        this.b = height;
    }

    public static cu a(int width, int height) {
        return new cu(width, height);
    }

    @Override
    public final String a() {
        return "screenSize: { width: " + this.a + ", height: " + this.b + " }";
    }
}
