package com.lanrerex.core;

/**
 * The program's one clock. Ticks count milliseconds and the other readings count seconds, both
 * on the wall clock, so a deadline taken from one call can be compared with any later call of
 * the same unit.
 */
public final class Clock {
    private static Clock instance;

    private Clock() {
    }

    public static synchronized Clock getInstance() {
        if (instance == null) {
            instance = new Clock();
        }
        return instance;
    }

    public static Clock create() {
        return getInstance();
    }

    public static long millis() {
        return System.currentTimeMillis();
    }

    public static long nowMillis() {
        return millis();
    }

    public static long currentMillis() {
        return millis();
    }

    public static long getTickTime() {
        return millis();
    }

    public static long seconds() {
        return millis() / 1000L;
    }

    public static long now() {
        return seconds();
    }

    public static long nowSeconds() {
        return seconds();
    }

    public static long currentTime() {
        return seconds();
    }

    public static long currentSeconds() {
        return seconds();
    }

    public static long currentTimeSeconds() {
        return seconds();
    }

    public static long getUtcTime() {
        return seconds();
    }
}
